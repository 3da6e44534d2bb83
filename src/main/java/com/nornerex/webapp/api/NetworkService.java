/*
 * Declares the HTTP endpoints as Retrofit methods, each returning an RxJava Observable. All but
 * downloadFile carry a url_name header, which the ApiRetrofit interceptor reads to choose the host
 * and then removes. Parameters are sent in the query string, even on POST requests.
 */
package com.nornerex.webapp.api;

import com.nornerex.webapp.mvp.model.ApkVersionInfo;
import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.model.CheckQrCodeModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 所有的api接口
 */
public interface NetworkService {

    /**
     * The phone number goes in the query string; the request has no body.
     */
    @POST("api/front/jksx/getCodeMessage")
    @Headers("url_name:sxjk")
    Observable<BaseModel>
    getCodeMessage(
            @Query("phone") String phone
    );

    /**
     * Each map entry becomes one query parameter, with values turned into strings.
     */
    @POST("api/front/jksx/registerUser")
    @Headers("url_name:sxjk")
    Observable<BaseModel> register(
            @QueryMap() Map<String, Object> map
    );


    //检查check apk 版本的api
    @POST("api/front/jksx/checkVersion")
    @Headers("url_name:sxjk")
    Observable<BaseModel<ApkVersionInfo>> updateApk(@Query("mobileVersion") String mobileVersion);


    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * Returns the raw response body instead of a parsed model.
     */
    @GET("captcha.svl")
    @Headers("url_name:sxjk")
    @Streaming
    Observable<ResponseBody> getCode();


    /**
     * The argument is sent as query parameter "str", not "url", to the host chosen by sxjkcode.
     */
    @GET("api/front/jksx/checkQrcode")
    @Headers("url_name:sxjkcode")
    Observable<BaseModel<CheckQrCodeModel>> checkQrcode(@Query("str") String url);
}
