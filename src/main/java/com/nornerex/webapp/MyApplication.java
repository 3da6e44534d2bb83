/*
 * Keeps the running Application in a static field, set in onCreate, for callers needing a context,
 * and initialises JPush there.
 */
package com.nornerex.webapp;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JPushInterface.init(this);
    }
}
