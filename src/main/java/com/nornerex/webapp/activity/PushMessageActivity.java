/*
 * Hosts a web page in AgentWeb and links it with native code in both directions. After each page
 * load it defines a global JavaScript object api, whose functions call the Java object registered
 * as android, call prompt() with fixed strings, or call a page function getLocationReturn. Once
 * that script has run, it registers an AndroidJsBridge under the name android. Location reaches
 * the page through api.locationApi, either from a cached JSON string when a local broadcast asks
 * for it or from a fresh AMapLocation passed to returnLocationMessage. A second broadcast action
 * closes the activity and sends another broadcast; the receiver lives from onCreate to onDestroy.
 */
package com.nornerex.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.nornerex.webapp.R;
import com.nornerex.webapp.base.BaseAgentWebActivity;
import com.nornerex.webapp.bridge.AndroidJsBridge;
import com.nornerex.webapp.jpush.LocalBroadcastManager;
import com.nornerex.webapp.jpush.PushConstant;

//自定义一个 AgentWebActivity

public class PushMessageActivity extends BaseAgentWebActivity {

    /**
     * Runs after every finished page load, so each newly loaded document gets its own api object,
     * since window globals do not survive navigation.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, final String url) {
            // 注入JS桥接
            String jsBridge = "var api = {" +
                    "locationApi:function(data){" +
                    "getLocationReturn(data);" +
                    "}," +
                    "goBack:function(){" +
                    "window.android.goBack();" +
                    "}," +
                    "closeWindow:function(){" +
                    "window.android.closeWindow();" +
                    "}," +
                    "statusBarFrameHeight:function(){" +
                    "prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_statusBarFrameHeight');" +
                    "}," +
                    "navigaionBarFrameHeight:function(){" +
                    "prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_navigaionBarFrameHeight');" +
                    "}," +
                    "sendJsEvent:function(name,extra){" +
                    "window.android.sendJsEvent(name,extra);" +
                    "}," +
                    "openWindow:function(url){" +
                    "window.android.openWindow(url);" +
                    "}," +
                    "sendAppEvent:function(name,extra){" +
                    "var event=new CustomEvent(name,{" +
                    "detail:extra" +
                    "});" +
                    "window.addEventListener(name, function(event){" +
                    "});" +
                    "if(window.dispatchEvent){" +
                    "window.dispatchEvent(event);" +
                    "}else{" +
                    "window.fireEvent(event);" +
                    "}" +
                    "}," +
                    "};";

            // evaluateJavascript returns at once and calls back later with the script's result, so
            // the android object is added only after api exists in the page.
            view.evaluateJavascript(jsBridge, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // 此处为 js 返回的结果
                    Log.e("webview", "onPageFinished js run return =" + value);
                    if (getAgentWeb() != null) {
                        getAgentWeb().getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(mAgentWeb, PushMessageActivity.this));
                    }
                }


            });


            // Called after the script is queued, not after it finishes, because the script runs
            // asynchronously.
            super.onPageFinished(view, url);
        }
    };

    /**
     * Settings applied to the WebView that AgentWeb creates; the base class builds the default
     * settings first, and these lines override a few of them.
     */
    private AbsAgentWebSettings absAgentWebSettings = new AbsAgentWebSettings() {
        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            IAgentWebSettings agentWebSettings = super.toSetting(webView);

            // Every load goes to the network and ignores the HTTP cache, so pages always reflect
            // the server's current content.
            agentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            agentWebSettings.getWebSettings().setAllowFileAccess(true);
            // Pages loaded from file URLs may not read other files or other origins through
            // JavaScript, although plain file access stays enabled.
            agentWebSettings.getWebSettings().setAllowFileAccessFromFileURLs(false);
            agentWebSettings.getWebSettings().setAllowUniversalAccessFromFileURLs(false);
            return agentWebSettings;
        }

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {
        }
    };



    /**
     * Set in registerMessageReceiver and cleared in onDestroy, so the null check there unregisters
     * it at most once.
     */
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the container view that getAgentWebParent looks up by id.
        setContentView(R.layout.activity_web);
        registerMessageReceiver();

        // Registers the bridge at creation as well, so window.android can be used before the first
        // page load completes.
        if (mAgentWeb != null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(mAgentWeb, this));

        }
        getLocationMessage();
    }

    private static final String TAG = "PushMessageActivity";

    @Override
    protected ViewGroup getAgentWebParent() {
        return findViewById(R.id.container);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    public IAgentWebSettings getAgentWebSettings() {
        return absAgentWebSettings;
    }

    @Override
    public String getUrl() {
        // The launching intent must carry extras with a "url" string; getExtras() returns null
        // when no extras were put, and this line would then throw.
        String url = getIntent().getExtras().getString("url");
        Log.i(TAG, url);
        return url;
    }



    /**
     * Listens through the app's LocalBroadcastManager for two actions: a location request and a
     * request to close this screen.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // 设置优先级最高
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(PushConstant.MESSAGE_GETLOCATION_ACTION);
        filter.addAction(PushConstant.MESSAGE_ACTIVITY_onDestroy);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

    }

    /**
     * Inner, non-static class, so it can call this activity's methods directly; any exception
     * thrown while handling is printed and not rethrown.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (PushConstant.MESSAGE_GETLOCATION_ACTION.equals(intent.getAction())) {
                    sendLocationMessage();
                }
                if (PushConstant.MESSAGE_ACTIVITY_onDestroy.equals(intent.getAction())) {

                   // finish() only schedules destruction, so the broadcast below still goes out
                   // from this callback.
                   finish();
                    Intent broadIntent = new Intent(PushConstant.MESSAGE_CAPTURE_ACTION);
                    //发广播
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the last stored location JSON under key "location" in the private preferences file
     * "location", falling back to locationJson(null). The string is placed directly into the
     * script as a JavaScript expression, so a stored value of {"lat":1} runs
     * api.locationApi({"lat":1}). The page must already have run the injected script, or api is
     * undefined.
     */
    public void sendLocationMessage() {
        String defaultValue = locationJson(null);
        SharedPreferences sp = getSharedPreferences("location", MODE_PRIVATE);
        String json = sp.getString("location", defaultValue);
        String jsCall = "api.locationApi(" + json + ")";
        mAgentWeb.getJsAccessEntrace().quickCallJs(jsCall);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mMessageReceiver) {
            // Unregisters the receiver so the LocalBroadcastManager no longer holds this destroyed
            // activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }

    @Override
    public void returnLocationMessage(AMapLocation location) {
        // Same path as sendLocationMessage, but it uses the location passed in instead of the
        // cached JSON.
        String jsCall = "api.locationApi(" + locationJson(location) + ")";
        mAgentWeb.getJsAccessEntrace().quickCallJs(jsCall);
    }

}
