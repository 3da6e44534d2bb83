/*
 * Hosts a web page in an AgentWeb view and reacts to five in-app local broadcasts. onCreate
 * registers the receiver and exposes an AndroidJsBridge to page script as "android". After each
 * page loads, an injected api object forwards calls to that bridge. The receiver shows push text,
 * clears caches, starts a QR scan, logs out, or asks the presenter for a version check. The scan
 * passes through a camera permission request and an activity result, both using request code 1. A
 * version reply arrives through the UpdateView callbacks, which decide between the update dialog
 * and an up-to-date toast.
 */
package com.nornerex.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebViewClient;
import com.nornerex.webapp.R;
import com.nornerex.webapp.base.BaseMvpActivity;
import com.nornerex.webapp.bridge.AndroidJsBridge;
import com.nornerex.webapp.jpush.LocalBroadcastManager;
import com.nornerex.webapp.jpush.PushConstant;
import com.nornerex.webapp.mvp.model.ApkVersion;
import com.nornerex.webapp.mvp.model.ApkVersionInfo;
import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.persenter.UpdateApkPresenter;
import com.nornerex.webapp.mvp.view.UpdateView;
import com.nornerex.webapp.utils.ActivityContainer;
import com.nornerex.webapp.utils.IntentUtils;
import com.nornerex.webapp.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class MainActivity extends BaseMvpActivity<UpdateApkPresenter> implements UpdateView {
    private static final String TAG = "MainActivity";
    /**
     * Kept so onDestroy can unregister the same instance; null once unregistered.
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Static, so it is shared by every instance: set true in onResume and false in onPause,
     * letting other code tell whether this activity is in front.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        registerMessageReceiver();
        Log.e("mAgentWeb", "mAgentWeb =" + mAgentWeb);
        // mAgentWeb is inherited; the bridge is added here only if it already exists after
        // super.onCreate, and it is added again after every page load in mWebViewClient.
        if (mAgentWeb != null) {
            // Page script reaches the bridge as window.android, the name the injected api object
            // calls.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(mAgentWeb, this));

        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected UpdateApkPresenter createPresenter() {
        // The presenter gets this activity as its UpdateView, so its results arrive in
        // getVersionInfo and onErrorCode.
        return new UpdateApkPresenter(this);
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        // The five actions added below match the five branches in onReceive; nothing else is
        // handled.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(PushConstant.MESSAGE_RECEIVED_ACTION);
        filter.addAction(PushConstant.MESSAGE_CLEAR_ACTION);
        filter.addAction(PushConstant.MESSAGE_CAPTURE_ACTION);
        filter.addAction(PushConstant.MESSAGE_LOGINOUT_ACTION);
        filter.addAction(PushConstant.MESSAGE_UPDATE_ACTION);
        // Registered with the app's own LocalBroadcastManager, so onDestroy must unregister it
        // through the same class.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Non-static inner class so each branch can reach the activity's AgentWeb, presenter and
     * update flag.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception thrown by a branch is caught below and dropped, so a failing action
            // leaves the activity running.
            try {
                if (PushConstant.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(PushConstant.KEY_MESSAGE);
                    String extras = intent.getStringExtra(PushConstant.KEY_EXTRAS);
                    // For example, message "hi" with extras "{}" shows two lines, "message : hi"
                    // and "extras : {}"; empty or null extras leave the second line out.
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!TextUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    ToastUtils.showLongToast(showMsg.toString());

                } else if (PushConstant.MESSAGE_CLEAR_ACTION.equals(intent.getAction())) {
                    // The disk cache is cleared only when a web view exists; otherwise the
                    // broadcast is ignored without a toast.
                    if (getAgentWeb() != null) {
                        AgentWebConfig.clearDiskCache(MainActivity.this);
                        ToastUtils.showShortToast(R.string.clear_cache_finish);
                    }
                } else if (PushConstant.MESSAGE_CAPTURE_ACTION.equals(intent.getAction())) {
                    //打开二维码扫码
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A missing camera permission defers the scan to
                        // onRequestPermissionsResult, which uses the same request code 1.
                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            //申请相机权限
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{android.Manifest.permission.CAMERA}, 1);
                        } else {
                            Intent intent1 = new Intent(MainActivity.this, CaptureActivity.class);
                            startActivityForResult(intent1, 1);
                        }
                    } else {
                        // Before Android M, permissions are granted at install, so the scanner
                        // starts directly.
                        Intent intent1 = new Intent(MainActivity.this, CaptureActivity.class);
                        startActivityForResult(intent1, 1);
                    }

                } else if (PushConstant.MESSAGE_LOGINOUT_ACTION.equals(intent.getAction())) {
                    // Logout clears the web cache, starts LoginActivity through
                    // startActivityClearTop, then finishes every activity tracked by
                    // ActivityContainer, in that order.
                    if (getAgentWeb() != null)
                        getAgentWeb().clearWebCache();
                    IntentUtils.startActivityClearTop(context, null, LoginActivity.class);
                    ActivityContainer.getInstance().finishAllActivity();

                } else if (PushConstant.MESSAGE_UPDATE_ACTION.equals(intent.getAction())) {
                    // The flag marks this check as broadcast-driven: onErrorCode then shows the
                    // up-to-date toast, and getVersionInfo resets the flag after showing the
                    // dialog.
                    presenter.updateApk(getVersionName(context));
                    isShowUpdateTip = true;
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    public String getUrl() {
        // Requires the launching intent to carry extras; a missing "url" key yields null.
        return getIntent().getExtras().getString("url");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets each key first, for example to step back through page history; only keys
        // it does not consume reach the default handling.
        if (mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        // Given to the base class as the view group that holds the web view.
        return findViewById(R.id.container);
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    /**
     * Each time a page finishes, a global api object is defined in the page and the bridge is
     * added again.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // goBack, closeWindow, sendJsEvent and openWindow forward to window.android; the two
            // height functions instead call prompt with a fixed marker string, leaving the reply
            // to whatever handles JS prompts; sendAppEvent dispatches a CustomEvent with extra as
            // its detail, falling back to fireEvent.
            webView.evaluateJavascript("var api = {\n" +
                    "goBack:function(){\n" +
                    " window.android.goBack();\n" +
                    "},\n" +
                    "closeWindow:function(){\n" +
                    "window.android.closeWindow();\n" +
                    "},\n" +
                    "statusBarFrameHeight:function(){\n" +
                    "prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_statusBarFrameHeight');\n" +
                    "},\n" +
                    "navigaionBarFrameHeight:function(){\n" +
                    "prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_navigaionBarFrameHeight');\n" +
                    "},\n" +
                    "sendJsEvent:function(name,extra){\n" +
                    " window.android.sendJsEvent(name,extra);\n" +
                    "},\n" +
                    "openWindow:function(url){\n" +
                    "window.android.openWindow(url);\n" +
                    "},\n" +
                    "sendAppEvent:function(name,extra){\n" +
                    " var event=new CustomEvent(name,{detail:extra});\n" +
                    " window.addEventListener(name, function(event){});\n" +
                    " if(window.dispatchEvent){\n" +
                    " window.dispatchEvent(event);\n" +
                    " }else{\n" +
                    " window.fireEvent(event);\n" +
                    "}\n" +
                    " },\n" +
                    "};", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The value is the script's result as a JSON string; the bridge is re-added
                    // only while the AgentWeb still exists.
                    Log.e("webview", "onPageFinished js run return =" + value + " mAgentWeb " + getAgentWeb());
                    if (getAgentWeb() != null)
                        getAgentWeb().getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(mAgentWeb, MainActivity.this));

                }
            });
            super.onPageFinished(webView, url);
        }
    };

    /**
     * True only between an update broadcast and the next version reply; it decides whether
     * onErrorCode shows the up-to-date toast.
     */
    private boolean isShowUpdateTip;//是否显示版本更新提示

    @Override
    public IAgentWebSettings getAgentWebSettings() {
        return absAgentWebSettings;
    }

    private AbsAgentWebSettings absAgentWebSettings = new AbsAgentWebSettings() {
        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
            // Pages always load from the network, never from cache. Local file access stays on,
            // but file URLs may not read other files or other origins.
            iAgentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            iAgentWebSettings.getWebSettings().setAllowFileAccess(true);
            iAgentWebSettings.getWebSettings().setAllowFileAccessFromFileURLs(false);
            iAgentWebSettings.getWebSettings().setAllowUniversalAccessFromFileURLs(false);
            return iAgentWebSettings;
        }

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {

        }
    };

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the code used for the camera request in onReceive; results for other codes are
        // ignored here.
        if (requestCode == 1) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once the permission is granted, the scan that the broadcast asked for starts
                // now.
                Intent intent1 = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent1, 1);
            } else {
                // A denial or empty results show a toast asking the user to turn on the camera
                // permission.
                Toast.makeText(this, "请打开相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                Log.d("res:", result);
                // The same extras bundle is forwarded with the scanned text added under "url", the
                // key this activity's getUrl reads.
                bundle.putString("url", result);
                IntentUtils.startActivityClearTop(MainActivity.this, bundle, PushMessageActivity.class);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; nulling the field keeps a second call from
        // unregistering twice.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        super.onDestroy();
    }


    @Override
    public void getVersionInfo(Object data, String msg) {
        // data is expected to be an ApkVersionInfo; if it or its body is null, nothing is shown
        // and the update flag stays set.
        ApkVersionInfo apkVerInfo = (ApkVersionInfo) data;
        if (apkVerInfo != null) {
            ApkVersion apkVer = apkVerInfo.getBody();
            if (apkVer != null) {
                try {
                    fileUrl = apkVer.getFilePath();
                    showUpdatePopWindow(apkVer);
                    // Cleared after the dialog shows, so a later error reply does not show the
                    // up-to-date toast.
                    isShowUpdateTip = false;
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void getApkFile(Object data, String msg) {

    }

    @Override
    public void getCheckQrcodeDomain(Object data, String msg) {

    }

    @Override
    public void onErrorCode(BaseModel baseModel) {
        // Only a broadcast-triggered check shows the up-to-date toast; other error replies stay
        // silent.
        if (isShowUpdateTip) {
            ToastUtils.showShortToast(R.string.updated_lasted);
        }
    }

    /**
     * Set from the version reply's file path; the confirm button only logs it.
     */
    private String fileUrl;

    protected void showUpdatePopWindow(final ApkVersion apkVer) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(R.mipmap.logo);
        alertDialog.setTitle(getString(R.string.update_tip));
        alertDialog.setMessage(getString(R.string.update_content_tip) + "\n" + apkVer.getDescription());
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.tip_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only logged; the download itself uses the fixed address below.
                Log.i(TAG, "http://api.example:8080" + fileUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.i(TAG, "BuildConfig.DEBUG22 false");
                // ACTION_VIEW hands the download address to whatever app on the device handles it.
                intent.setData(Uri.parse("http://download.example/app-release.apk"));
                startActivity(intent);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tip_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // A value of 1 makes the update mandatory: back presses and outside touches no longer
        // dismiss the dialog, though both buttons still close it.
        if (apkVer.getIsMustBeUpData() == 1) {
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertDialog.show();
    }

    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        try {
            // Flags 0 request only basic package info, which includes versionName; a missing
            // package returns null, which is then passed on to updateApk.
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
