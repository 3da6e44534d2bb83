/*
 * Exposes native actions to JavaScript running in an AgentWeb-hosted WebView. It covers navigation
 * and window closing, login bookkeeping in shared preferences with JPush alias and tag
 * registration, and an event dispatcher keyed by a name string that turns page events into local
 * broadcasts. Login data lives under two preference keys that are written only while empty and
 * cleared together on "loginOut". That means the first login's values stay in place until a
 * logout. The agent and activity given to the constructor are kept for the bridge's lifetime and
 * used by every call.
 */
package com.nornerex.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.just.agentweb.AgentWeb;
import com.nornerex.webapp.constant.Constant;
import com.nornerex.webapp.jpush.LocalBroadcastManager;
import com.nornerex.webapp.jpush.PushConstant;
import com.nornerex.webapp.utils.SPUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJsBridge {

    private static final String TAG = "AndroidJsBridge";

    private AgentWeb agent;

    private Activity context;

    public AndroidJsBridge(AgentWeb agent, Activity activity) {
        this.agent = agent;
        this.context = activity;
    }

    /**
     * JavascriptInterface methods run off the main thread, so the navigation is posted to the
     * WebView's thread. When agent.back() reports that it did not go back, the hosting activity is
     * finished instead.
     */
    @JavascriptInterface
    public void goBack()
    {
        agent.getWebCreator().getWebView().post(new Runnable() {
            @Override
            public void run() {
                if (agent != null)
                {
                    if (!agent.back())
                        context.finish();
                }
            }
        });
    }

    /**
     * Expects a JSON string with "telNumber" and "auth_id" keys; this matches the "login" branch
     * of sendJsEvent. If either key is missing, get throws, the exception is swallowed, and
     * nothing is stored or registered with JPush.
     */
    @JavascriptInterface
    public void goRESituation(String result)
    {

        String username =SPUtils.get(context, Constant.APP_USER_NAME,"").toString();

        String authId = SPUtils.get(context, Constant.APP_AUTH_ID,"").toString();

        try {
            JSONObject jsonObject = new JSONObject(result);

            String telNumber = jsonObject.get("telNumber").toString();

            String newAuthId = jsonObject.get("auth_id").toString();


            // The stored values are filled only when empty. A later call with a different number
            // keeps the first number until logout clears both keys.
            if (TextUtils.isEmpty(username))
            {

                // The phone number becomes both the stored user name and the JPush alias. The
                // alias call's sequence number is the current time cast to int, which keeps only
                // the low 32 bits and may therefore be negative.
                SPUtils.put(context,Constant.APP_USER_NAME, telNumber);


                //设置别名
                JPushInterface.setAlias(context, (int) System.currentTimeMillis(), telNumber);

            }
            if (TextUtils.isEmpty(authId))
            {

                SPUtils.put(context,Constant.APP_AUTH_ID, newAuthId);

            }

            // The same fixed tag set is sent on every successful parse, even when both stored
            // values were already present.
            Set<String> tags = new HashSet<>();
            tags.add("groupid4");
            JPushInterface.setTags(context, (int) System.currentTimeMillis(), tags);


        } catch (JSONException e) {
        }
    }

    /**
     * Posted to the WebView thread for the same reason as goBack. It finishes the activity
     * whatever the WebView's history holds.
     */
    @JavascriptInterface
    public void closeWindow()
    {
        agent.getWebCreator().getWebView().post(new Runnable() {
            @Override
            public void run() {
                context.finish();
            }
        });
    }

    /**
     * Only logs its argument; no window is opened.
     */
    @JavascriptInterface
    public void openWindow(String result)
    {
        Log.d("openWindow",result);


    }

    /**
     * Branches on the event name, and names that match no branch are ignored. Most branches only
     * broadcast a fixed action with no extras, leaving the work to whichever local receiver
     * listens for it.
     */
    @JavascriptInterface
    public void sendJsEvent(String name,String extra) {
        Log.i(TAG, "name = "+name);

        // Same parsing and store-only-if-empty rules as goRESituation, with the JSON read from
        // extra.
        if (name.equals("login")) {
            String username =SPUtils.get(context, Constant.APP_USER_NAME,"").toString();

            String authId = SPUtils.get(context, Constant.APP_AUTH_ID,"").toString();

            try {
                JSONObject jsonObject = new JSONObject(extra);

                String telNumber = jsonObject.get("telNumber").toString();

                String newAuthId = jsonObject.get("auth_id").toString();

                if (TextUtils.isEmpty(username))
                {

                    SPUtils.put(context,Constant.APP_USER_NAME, telNumber);


                    //设置别名
                    JPushInterface.setAlias(context, (int) System.currentTimeMillis(), telNumber);

                }
                if (TextUtils.isEmpty(authId))
                {

                    SPUtils.put(context,Constant.APP_AUTH_ID, newAuthId);

                }

                Set<String> tags = new HashSet<>();
                tags.add("groupid4");
                JPushInterface.setTags(context, (int) System.currentTimeMillis(), tags);


            } catch (JSONException e) {
            }
        }else if (name.equals("loginOut")) {
            // Both keys are cleared so the next login writes them again. The alias and the same
            // tag set are then removed before the logout broadcast goes out.
            SPUtils.put(context, Constant.APP_AUTH_ID, "");
            SPUtils.put(context,Constant.APP_USER_NAME,"");
            //注销别名
            JPushInterface.deleteAlias(context,(int) System.currentTimeMillis());
            Set<String> tags = new HashSet<>();
            tags.add("groupid4");
            JPushInterface.deleteTags(context, (int) System.currentTimeMillis(), tags);


            Intent intent = new Intent(PushConstant.MESSAGE_LOGINOUT_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("checkUpData")) {

            Intent intent = new Intent(PushConstant.MESSAGE_UPDATE_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("checkUpData1")) {

            Intent intent = new Intent(PushConstant.MESSAGE_UPDATE1_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("clearCache")) {

            Intent intent = new Intent(PushConstant.MESSAGE_CLEAR_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("scanning")) {

            Intent intent = new Intent(PushConstant.MESSAGE_CAPTURE_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("getLocation")) {

            Intent intent = new Intent(PushConstant.MESSAGE_GETLOCATION_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else if (name.equals("updateUrl")) {
            Log.i(TAG, "extra = "+extra);

            // An extra of {"url":""} parses but sends nothing. A missing "url" key throws, and the
            // exception is only printed.
            try {
                JSONObject jsonObject = new JSONObject(extra);

                String url = jsonObject.get("url").toString();

                if (!TextUtils.isEmpty(url))
                {
                    Intent intent = new Intent(PushConstant.MESSAGE_UPDATE2_ACTION);
                    intent.putExtra("url",url);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
