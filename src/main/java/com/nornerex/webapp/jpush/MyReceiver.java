/*
 * Handles JPush system broadcasts by logging every intent's extras and then branching on the
 * action. Only a tapped notification leads to more than logging. On a tap, the auth id and user
 * name that the web bridge stores at login decide whether the login screen or the message screen
 * opens. The message screen receives the push extras plus a url. The whole body sits in one
 * catch-all, so a failure such as a null extras bundle is logged rather than thrown out of
 * onReceive.
 */
package com.nornerex.webapp.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

import com.nornerex.webapp.activity.LoginActivity;
import com.nornerex.webapp.activity.PushMessageActivity;
import com.nornerex.webapp.constant.Constant;
import com.nornerex.webapp.utils.IntentUtils;
import com.nornerex.webapp.utils.SPUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by onReceive and printBundle.
     */
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

                // The registration id is only logged, not stored.
                String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + id);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt yields 0 when the notification id is absent.
                int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

                // An empty value in either key counts as logged out; the bridge clears both keys
                // together on logout.
                String authId =SPUtils.get(context, Constant.APP_AUTH_ID,"").toString();
                String username = SPUtils.get(context,Constant.APP_USER_NAME,"").toString();

                //未登录时打开登录页，否则打开消息页
                if (TextUtils.isEmpty(authId) || TextUtils.isEmpty(username)){

                    IntentUtils.startActivityClearTop(context, null, LoginActivity.class);
                }else {
                    // The push bundle itself is reused as the extras and gains a url whose query
                    // carries the stored auth id, read again from the same key.
                    bundle.putString("url", "http://epidemic-portal.example:8080/epidemic/message.jspx?auth_id=" + SPUtils.get(context, Constant.APP_AUTH_ID, ""));
                    IntentUtils.startActivityClearTop(context, bundle, PushMessageActivity.class);
                }
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Logger.e(TAG, "[MyReceiver] " + e);
        }

    }

    /**
     * 打印Intent里面的数据
     */
    private static String printBundle(Bundle bundle) {
        // Builds one line per bundle key. Known JPush keys are read with their real types, so the
        // notification id prints as an int and the connection state as a boolean.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or absent extra JSON string gets only an info log, and nothing is
                // appended for that key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    // Each field of the extra JSON gets its own line under the outer key; for
                    // example, {"a":"1","b":"2"} adds two lines. Invalid JSON logs an error and
                    // appends nothing for that key.
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Any other value goes through string concatenation, so a null value shows as
                // "null".
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

}
