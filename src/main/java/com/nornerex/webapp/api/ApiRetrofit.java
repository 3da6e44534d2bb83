/*
 * Builds one shared Retrofit setup: an OkHttpClient with body logging, a rewriting interceptor,
 * persistent cookies and 60-second timeouts, and a Retrofit with lenient Gson, scalar converters
 * and RxJava2 call adapters. A request that carries a url_name header has its scheme, host and
 * port replaced according to that header's first value, and the header is removed before the
 * request is sent. The interceptor then reads the whole response body, logs it, and hands on a
 * rebuilt body. getService gives one cached proxy per service interface, but only for interfaces
 * registered in mServiceHashMap in the constructor.
 */
package com.nornerex.webapp.api;

import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.nornerex.webapp.MyApplication;
import com.nornerex.webapp.mvp.converter.LenientGsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络API
 */
public class ApiRetrofit {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile ApiRetrofit apiRetrofit;
    private OkHttpClient client;
    private Retrofit retrofit;
    private String TAG="ApiRetrofit";

    private NetworkService apiServer;

    /**
     * Maps each service interface to the Retrofit that creates it; it is filled only in the
     * constructor, and NetworkService is the only entry.
     */
    public HashMap<Class, Retrofit> mServiceHashMap = new HashMap<>();

    public ConcurrentHashMap<Class, Object> cachedApis = new ConcurrentHashMap<>();

    /**
     * Routes requests to a host chosen by the url_name header and logs each exchange with its
     * duration in milliseconds.
     */
    private Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long startTime = System.currentTimeMillis();
            /** ---------------- target different domain name start ----------------*/
            HttpUrl oldHttpUrl = request.url();

            Request.Builder builder = request.newBuilder();

            List<String> urlname = request.headers("url_name");

            Request newRequest = null;
            HttpUrl baseURL = null;
            // A header value that matches no known name leaves baseURL null, so the URL stays
            // unchanged, but the header is still removed.
            if (urlname!=null&&!urlname.isEmpty()){
                builder.removeHeader("url_name");
                if ("sxjk".equals(urlname.get(0))){
                    baseURL = HttpUrl.parse("http://api.health-portal.example:8080/");
                }else if ("sxjkcode".equals(urlname.get(0))){
                    baseURL = HttpUrl.parse("https://code.health-portal.example/");
                }else if ("appoint".equals(urlname.get(0))){
                    baseURL = HttpUrl.parse("");
                }


                // Only scheme, host and port change; path and query stay. For example, url_name
                // sxjkcode on api/front/jksx/checkQrcode?str=x keeps that path and query but
                // switches to https on the code host, and port() gives 443, the https default.
                HttpUrl newFullUrl = baseURL == null ? oldHttpUrl : oldHttpUrl
                        .newBuilder()
                        .scheme(baseURL.scheme())
                        .host(baseURL.host())
                        .port(baseURL.port())
                        .build();


                newRequest = builder.url(newFullUrl).build();
            }



            // Without a url_name header, the original request goes through untouched.
            Response response = chain.proceed(newRequest==null?chain.request():newRequest);

            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;

            MediaType mediaType = response.body().contentType();
            // bytes() consumes the one-time response body, so a new body is built from the same
            // bytes and content type before returning.
            byte[] content = response.body().bytes();

            Log.e(TAG, "----------Request Start----------------");
            // Logs the request as it was before rewriting, so it shows the original host and the
            // url_name header.
            Log.e(TAG, "| " + request.toString() + request.headers().toString());
            Log.e(TAG, "| Response:" + new String(content) + ";mediaType "+mediaType);
            Log.e(TAG, "----------Request End:" + duration + "毫秒----------");
            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();

        }
    };
    private PersistentCookieJar cookieJar;

    public ApiRetrofit() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(MyApplication.getInstance()));
        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request before the url_name header is removed and the host is rewritten.
        client = new OkHttpClient.Builder()//创建OkHttpClient对象。
                .addInterceptor(loggingInterceptor)//添加拦截器
                .addInterceptor(interceptor)//添加拦截器Header
                .cookieJar(cookieJar)
                .connectTimeout(60, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                .build();


        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // This base URL applies to every relative endpoint path; calls that use @Url with an
        // absolute URL ignore it.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.health-portal.example:8080/")
                .client(client)
                .addConverterFactory(LenientGsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        //api
        mServiceHashMap.put(NetworkService.class, retrofit);

    }


    public static ApiRetrofit getInstance(){
        // Double-checked locking: the second check inside the lock means that two threads racing
        // past the first check still create only one instance.
        if (null==apiRetrofit) {
            synchronized (Object.class){
                if (null==apiRetrofit){
                    apiRetrofit = new ApiRetrofit();
                }
            }
        }
        return apiRetrofit;
    }

    // 按接口类缓存创建好的服务实例
    public <T> T getService(Class<T> serviceClass) {
        // Unchecked cast; it is sound because each entry is stored under the interface class it
        // was created for.
        T apiObject = (T) cachedApis.get(serviceClass);
        if (apiObject != null) {
            return apiObject;
        }

        // A class with no registered Retrofit creates nothing and makes this method return null.
        Retrofit localRetrofit = mServiceHashMap.get(serviceClass);
        if (localRetrofit != null) {
            apiObject = localRetrofit.create(serviceClass);
            cachedApis.put(serviceClass, apiObject);
        }
        return apiObject;
    }



}
