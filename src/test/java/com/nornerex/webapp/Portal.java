package com.nornerex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import apistub.PortalApiServer;

import com.nornerex.webapp.activity.LoginActivity;
import com.nornerex.webapp.base.BaseAgentWebActivity;
import com.nornerex.webapp.bridge.AndroidJsBridge;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the API stand-in running, and network calls made in line so that their answers
 * reach the main looper before the test looks.
 */
public final class Portal {
    static {
        try {
            PortalApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /** The app's versionName, as the version check sends it. */
    public static void version(String versionName) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = versionName;
    }

    public static ActivityController<LoginActivity> login(String versionName) {
        version(versionName);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        Intent asked = shadowOf(controller.get()).getNextStartedActivity();
        if (asked != null) { // the user dismisses the location permission asked at start
            shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
        }
        return controller;
    }

    public static WebView webView(BaseAgentWebActivity activity) {
        return activity.getAgentWeb().getWebCreator().getWebView();
    }

    /** The JS object "android" as the page sees it. */
    public static AndroidJsBridge bridge(BaseAgentWebActivity activity) {
        return (AndroidJsBridge) shadowOf(webView(activity)).getJavascriptInterface("android");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grant(Context context, String... permissions) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(permissions);
    }
}
