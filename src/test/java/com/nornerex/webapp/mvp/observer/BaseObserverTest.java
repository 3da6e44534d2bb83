/*
 * Tests BaseObserver's onNext and onError without Robolectric, recording each BaseView callback
 * and observer hook as a string in the calls list. answer parses JSON with Gson into BaseModel or
 * AppointBaseModel and feeds the result to onNext. A BaseModel counts as success only with code
 * "200". An AppointBaseModel succeeds with SUCCESS or SYS_NODATA and sends FAIL to showError with
 * its returnMsg. errorsBecomeMessages checks the text onError gets for each exception type.
 */
package com.nornerex.webapp.mvp.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.nornerex.webapp.mvp.model.AppointBaseModel;
import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.view.BaseView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

public class BaseObserverTest {
    /**
     * The view and the observer share this list. JUnit builds a new test instance for each test,
     * so nothing carries over between tests.
     */
    private final List<String> calls = new ArrayList<>();

    private final BaseObserver<Object> observer = new BaseObserver<Object>(new BaseView() {
        @Override
        public void showLoading() {
        }

        @Override
        public void showError(String errorMsg) {
            calls.add("showError " + errorMsg);
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onErrorCode(BaseModel model) {
            calls.add("onErrorCode " + model.getCode());
        }
    }) {
        @Override
        public void onSuccess(Object o) {
            calls.add("onSuccess");
        }

        @Override
        public void onError(String error) {
            calls.add("onError " + error);
        }
    };

    /**
     * The same list object is returned each time and cleared on the next call, so each assertion
     * must compare it before answer runs again.
     */
    private List<String> answer(String json, Class<?> type) {
        calls.clear();
        // Gson's fromJson(String) reads leniently, which is what lets the unquoted keys and
        // single-quoted values below parse.
        observer.onNext(new Gson().fromJson(json, type));
        return calls;
    }

    private static List<String> only(String call) {
        return Collections.singletonList(call);
    }

    @Test
    public void answersAreJudgedByTheirCode() {
        assertEquals(only("onSuccess"), answer("{code:'200',body:{}}", BaseModel.class));
        assertEquals(only("onErrorCode 500"), answer("{code:'500'}", BaseModel.class));
        // With no code, getCode() is null. It still goes to onErrorCode, and string concatenation
        // prints it as "null".
        assertEquals(only("onErrorCode null"), answer("{}", BaseModel.class));
        assertEquals(only("onSuccess"), answer("{returnCode:'SUCCESS'}", AppointBaseModel.class));
        assertEquals(only("onSuccess"), answer("{returnCode:'SYS_NODATA'}", AppointBaseModel.class));
        assertEquals(only("showError busy"), answer("{returnCode:'FAIL',returnMsg:'busy'}", AppointBaseModel.class));
        // With no returnCode, onNext must not throw: it must end in onError, whose text begins
        // with the exception's class name.
        assertTrue(answer("{}", AppointBaseModel.class).get(0).startsWith("onError java.lang.NullPointerException"));
    }

    @Test
    public void errorsBecomeMessages() {
        // Each row pairs an exception with the exact text onError must receive. An exception type
        // with no mapping is passed on as its toString, "class: message".
        Object[][] cases = {
                {new HttpException(Response.error(500, ResponseBody.create(null, ""))), "网络问题"},
                {new ConnectException(), "连接错误"},
                {new SocketTimeoutException(), "连接超时"},
                {new JsonParseException("bad"), "解析数据失败"},
                {new IllegalStateException("boom"), "java.lang.IllegalStateException: boom"},
        };
        for (Object[] c : cases) {
            calls.clear();
            observer.onError((Throwable) c[0]);
            assertEquals(only("onError " + c[1]), calls);
        }
    }
}
