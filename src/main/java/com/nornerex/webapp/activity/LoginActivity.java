/*
 * Hosts a web login page inside an AgentWeb view and links it to native features through a
 * JavaScript object named "android", a version-update check, QR scanning and cache clearing. Local
 * broadcasts reach MessageReceiver, which dispatches on the action to start the scanner, clear
 * caches, re-run the update check or open a download link. A scanned code is stored in result and
 * sent to the presenter's checkQrcode, and getCheckQrcodeDomain later combines that stored string
 * with the returned domain code to open PushMessageActivity. Update checks go from initData or a
 * broadcast to presenter.updateApk, and the answer arrives in getVersionInfo or onErrorCode.
 */
package com.nornerex.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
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
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.nornerex.webapp.R;
import com.nornerex.webapp.base.BaseMvpActivity;
import com.nornerex.webapp.bridge.AndroidJsBridge;
import com.nornerex.webapp.jpush.LocalBroadcastManager;
import com.nornerex.webapp.jpush.PushConstant;
import com.nornerex.webapp.mvp.model.ApkVersion;
import com.nornerex.webapp.mvp.model.ApkVersionInfo;
import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.model.CheckQrCodeModel;
import com.nornerex.webapp.mvp.persenter.UpdateApkPresenter;
import com.nornerex.webapp.mvp.view.UpdateView;
import com.nornerex.webapp.utils.IntentUtils;
import com.nornerex.webapp.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * 首页
 */
public class LoginActivity extends BaseMvpActivity<UpdateApkPresenter> implements UpdateView {
    private final static String TAG = "LoginActivity";
    /**
     * Set by getVersionInfo and null until a check returns a body, which is why dispatchKeyEvent
     * tests it for null before reading the mandatory flag.
     */
    private ApkVersion apkVersion;
    private String fileUrl;
    /**
     * Raw scanned text, written in onActivityResult just before checkQrcode, and read back in
     * getCheckQrcodeDomain once the presenter answers.
     */
    private String result;
    /**
     * True only after an update broadcast, so onErrorCode shows its toast for a check asked for by
     * broadcast and not for the one from initData; showing the dialog resets it.
     */
    private boolean isShowUpdateTip;
    /**
     * Set in onStop and cleared in onResume; while true, the receiver handles only one broadcast,
     * by forwarding MESSAGE_ACTIVITY_onDestroy instead of acting on it.
     */
    private boolean isStopActivity;

    private MessageReceiver mMessageReceiver;
    /**
     * Domain codes compared with the presenter's answer: "gj" appends the whole scanned string,
     * the six from "xa" to "tc" rebuild the query, and "qt" is never tested, so it takes the
     * fallback branch.
     */
    private static final String CODE_SIGN_GJ = "gj";
    private static final String CODE_SIGN_XA = "xa";
    private static final String CODE_SIGN_AK = "ak";
    private static final String CODE_SIGN_WN = "wn";
    private static final String CODE_SIGN_XY = "xy";
    private static final String CODE_SIGN_YA = "ya";
    private static final String CODE_SIGN_TC = "tc";
    private static final String CODE_SIGN_QT = "qt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        registerMessageReceiver();
        Log.e("mAgentWeb", "mAgentWeb =" + getAgentWeb());
        // The bridge is added here and again after every page load in onPageFinished.
        if (getAgentWeb() != null) {
            //JS交互接口
            getAgentWeb().getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(getAgentWeb(), this));
        }
        getLocationMessage();
    }

    /**
     * 注册自定义消息广播接收器
     */
    public void registerMessageReceiver() {
        // Kept in a field so onDestroy can unregister the same instance.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(PushConstant.MESSAGE_RECEIVED_ACTION);
        filter.addAction(PushConstant.MESSAGE_CLEAR_ACTION);
        filter.addAction(PushConstant.MESSAGE_CAPTURE_ACTION);
        filter.addAction(PushConstant.MESSAGE_LOGINOUT_ACTION);
        filter.addAction(PushConstant.MESSAGE_UPDATE1_ACTION);
        filter.addAction(PushConstant.MESSAGE_UPDATE_ACTION);
        filter.addAction(PushConstant.MESSAGE_UPDATE2_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected UpdateApkPresenter createPresenter() {
        Log.i("tag", "createPresenter");
        return new UpdateApkPresenter(this);
    }

    @Override
    protected void initData() {
        // getVersionName can return null, and that value is passed to the presenter as it is.
        presenter.updateApk(getVersionName(this));
    }

    /**
     * get the current app version name
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 asks for the basic package info, which is enough to read versionName.
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the own package name is not found.
        return null;
    }

    /**
     * 版本更新提示弹框
     */
    protected void showUpdatePopWindow() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(R.mipmap.logo);
        alertDialog.setTitle(getString(R.string.update_tip));
        alertDialog.setMessage(getString(R.string.update_content_tip) + "\n" + apkVersion.getDescription());
        // When the version is marked mandatory (value 1), the dialog cannot be dismissed by back
        // or outside touch, so the buttons are the only way out.
        if (apkVersion.getIsMustBeUpData() == 1) {
            //不可取消
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.tip_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "http://yqfh.webportal.example:8080" + fileUrl);
                // The download is handed to whatever app handles ACTION_VIEW for the fixed link
                // parsed below; fileUrl appears only in the log line above.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://download.webportal.example/app-release.apk");
                Log.i(TAG, "http://download.webportal.example/app-release.apk");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.tip_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a mandatory update, cancelling closes the activity instead of letting the
                // user continue.
                if (apkVersion.getIsMustBeUpData() == 1) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //强制更新时按返回键直接退出
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back event (repeat count 0) counts; returning false after finish
            // keeps the normal back handling from running.
            if (apkVersion != null && apkVersion.getIsMustBeUpData() == 1) {
                finish();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void getVersionInfo(Object resultData, String msg) {
        ApkVersionInfo versionInfo = (ApkVersionInfo) resultData;
        if (versionInfo != null) {
            apkVersion = versionInfo.getBody();
            // A response without a body shows no dialog and leaves isShowUpdateTip unchanged.
            if (apkVersion != null) {
                try {
                    fileUrl = apkVersion.getFilePath();
                    showUpdatePopWindow();
                    // Cleared after the dialog so later error responses stay silent until another
                    // update broadcast.
                    isShowUpdateTip = false;
                } catch (Exception e) {

                }
            }

        }
    }


    @Override
    public void getApkFile(Object resultData, String msg) {

    }

    @Override
    public void onErrorCode(BaseModel errorData) {
        if (isShowUpdateTip) {
            ToastUtils.showShortToast(R.string.updated_lasted);
        }
    }

    @Override
    public void getCheckQrcodeDomain(Object resultData, String msg) {
        // Worked example: result "abc?id=5" with domain "wn" gives idContent "id=5" and the query
        // "sign=wn&id=5"; with "xa" the query is "&id=5". If result has no '?', indexOf gives -1
        // and idContent is the whole string.
        CheckQrCodeModel model = (CheckQrCodeModel) resultData;
        String domain = model.getData();
        Bundle bundle = new Bundle();
        // An empty or null domain opens nothing and shows no message.
        if (!TextUtils.isEmpty(domain)) {
            if (domain.equals(CODE_SIGN_GJ)) {
                bundle.putString("url", "http://jg.webportal.example:8080/resumption/info.jspx?" + result);
            } else {
                String idContent = result.substring(result.indexOf("?") + 1);
                Log.i(TAG, "idContent " + idContent);
                if (domain.equals(CODE_SIGN_XA) || domain.equals(CODE_SIGN_AK) ||
                        domain.equals(CODE_SIGN_WN) || domain.equals(CODE_SIGN_XY) ||
                        domain.equals(CODE_SIGN_YA) || domain.equals(CODE_SIGN_TC)) {
                    bundle.putString("url", "http://jg.webportal.example:8080/resumption/info.jspx?" + (domain.equals(CODE_SIGN_XA) ? "" : "sign=" + domain) + "&" + idContent);
                } else {
                    // For any other code, a scanned string that already starts with "http" is used
                    // as the URL; otherwise it is sent to the info page as the "p" parameter.
                    if (result.startsWith("http") || result.startsWith("https") || result.startsWith("HTTP") || result.startsWith("HTTPS")) {
                        bundle.putString("url", result);
                    } else {
                        bundle.putString("url", "http://jg.webportal.example:8080/resumption/info.jspx?p=" + result);
                    }
                }
            }
            // The chosen URL travels under the "url" key in the bundle.
            IntentUtils.startActivityClearTop(LoginActivity.this, bundle, PushMessageActivity.class);
        }
    }


    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //页面已停止时收到广播：通知关闭页面后返回
                if (isStopActivity) {
                    Intent intent1 = new Intent(PushConstant.MESSAGE_ACTIVITY_onDestroy);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                    // The flag is cleared so broadcasts after this one are handled normally until
                    // the next onStop.
                    isStopActivity = false;
                    return;
                }
                if (PushConstant.MESSAGE_CAPTURE_ACTION.equals(intent.getAction())) {
                    // Camera permission is checked at run time only from Android 6.0; below that
                    // the scanner starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //安卓6.0以上
                        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 4 is matched in onRequestPermissionsResult, which
                            // starts the scanner when the permission is granted.
                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, 4);
                        } else {
                            Intent intent2 = new Intent(LoginActivity.this, CaptureActivity.class);
                            // Request code 1 is not 2, so the scan result goes to the QR branch of
                            // onActivityResult.
                            startActivityForResult(intent2, 1);
                        }
                    } else {
                        Intent intent2 = new Intent(LoginActivity.this, CaptureActivity.class);
                        startActivityForResult(intent2, 1);
                    }
                } else if (PushConstant.MESSAGE_CLEAR_ACTION.equals(intent.getAction())) {
                    // Nothing is cleared and no toast appears when the web view was not created.
                    if (getAgentWeb() != null) {
                        AgentWebConfig.clearDiskCache(LoginActivity.this);
                        ToastUtils.showShortToast(R.string.clear_cache_finish);
                    }
                } else if (PushConstant.MESSAGE_LOGINOUT_ACTION.equals(intent.getAction())) {
                    if (getAgentWeb() != null) {
                        AgentWebConfig.clearDiskCache(LoginActivity.this);
                        // Logout clears both the disk cache and the web view's own cache.
                        getAgentWeb().clearWebCache();
                    }
                } else if (PushConstant.MESSAGE_UPDATE_ACTION.equals(intent.getAction()) || PushConstant.MESSAGE_UPDATE1_ACTION.equals(intent.getAction())) {
                    presenter.updateApk(getVersionName(context));
                    // Marks this check as asked for, so an error response shows the "already
                    // latest" toast.
                    isShowUpdateTip = true;
                } else if (PushConstant.MESSAGE_UPDATE2_ACTION.equals(intent.getAction())) {
                    Log.i(TAG, "http://yqfh.webportal.example:8080" + fileUrl);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    // Opens the link carried in the broadcast's "url" extra, not fileUrl.
                    intent1.setData(Uri.parse(intent.getStringExtra("url")));
                    startActivity(intent1);
                }
            } catch (Exception e) {
                // An exception in any branch is only printed, so a failed action gives the user no
                // feedback.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ViewGroup getAgentWebParent() {
        return findViewById(R.id.container);
    }

    @Override
    public String getUrl() {
        // Start page loaded into the web view.
        return "http://yqfh.webportal.example:8080/epidemic/login.jspx";
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Returning to the foreground restores normal broadcast handling.
        isStopActivity = false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isStopActivity = true;
    }

    /**
     * Turns off caching so every load goes to the network, and allows file access while blocking
     * file URLs from reading other files or other origins.
     */
    private AbsAgentWebSettings absAgentWebSettings = new AbsAgentWebSettings() {

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {

        }

        @Override
        public IAgentWebSettings toSetting(WebView webView) {
            IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
            // LOAD_NO_CACHE applies to this activity's web view only, through getAgentWebSettings.
            iAgentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            iAgentWebSettings.getWebSettings().setAllowFileAccess(true);
            iAgentWebSettings.getWebSettings().setAllowFileAccessFromFileURLs(false);
            iAgentWebSettings.getWebSettings().setAllowUniversalAccessFromFileURLs(false);
            return iAgentWebSettings;
        }
    };

    @Override
    public IAgentWebSettings getAgentWebSettings() {
        return absAgentWebSettings;
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }


    /**
     * After each page load, a global "api" object is injected whose methods call window.android
     * methods or send prompt() strings; sendAppEvent instead dispatches a CustomEvent carrying
     * extra as its detail.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished: 方法被调用");
            //js注入
            String js = "var api = {goBack:function(){window.android.goBack();},closeWindow:function(){window.android.closeWindow();},statusBarFrameHeight:function(){prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_statusBarFrameHeight');}," +
                    "navigaionBarFrameHeight:function(){prompt('OFCUSTOMWEBVIEWCONTROLLER_Navigation_navigaionBarFrameHeight');},sendJsEvent:function(name,extra){window.android.sendJsEvent(name,extra);}," +
                    "openWindow:function(url){window.android.openWindow(url);},sendAppEvent:function(name,extra){var event=new CustomEvent(name,{detail:extra});window.addEventListener(name, function(event){});if(window.dispatchEvent){window.dispatchEvent(event);}else{window.fireEvent(event);}},};";
            view.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.e(TAG, "onPageFinished js run return =" + value);
                    // Runs in the evaluation callback, so the bridge is added again only after the
                    // injected script has run.
                    if (getAgentWeb() != null) {
                        //JS交互接口
                        getAgentWeb().getJsInterfaceHolder().addJavaObject("android", new AndroidJsBridge(getAgentWeb(), LoginActivity.this));
                    }
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Android 5.0 mixed content is allowed on this view; the load that raised the
                // certificate error is still cancelled below.
                view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            //证书无效时不继续加载
            handler.cancel();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode即所声明的权限获取码，在requestPermissions时传入

        switch (requestCode) {
            //相机权限
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //申请成功
                    webChromeClient.openCameraGalleryChooser(this);
                } else { //申请失败
                    webChromeClient.callOnReceiveValue(null);
                    Toast.makeText(this, "无访问相机的权限", Toast.LENGTH_LONG).show();
                }

                return;
            }
            //扫码的相机权限
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(LoginActivity.this, CaptureActivity.class), 1);
                } else {
                    Toast.makeText(this, "无访问相机的权限", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 is the web file chooser; every other code, including the scanner's 1, is read as
        // a scan result.
        if (requestCode == 2) {
            //选择文件
            webChromeClient.cleanUpOnBackFromFileChooser(this, resultCode, data);

        } else {
            //通过扫描拿到二维码数据
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        Toast.makeText(this, "未检测到可识别的二维码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only a result_type of 1 is read as a decoded string; every other outcome
                    // gets the same "no readable code" toast.
                    if (bundle.getInt("result_type") == 1) {
                        String res = bundle.getString("result_string");
                        Log.d("res:", res.length() + "");
                        if (!TextUtils.isEmpty(res)) {
                            // Stored before the call so getCheckQrcodeDomain can build the URL
                            // from it.
                            result = res;
                            presenter.checkQrcode(res);
                        } else {
                            Toast.makeText(this, "未检测到可识别的二维码", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "未检测到可识别的二维码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "未检测到可识别的二维码", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "未检测到可识别的二维码", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the field makes a second call skip this step.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        if (webChromeClient != null) {
            // The chooser's photo file is deleted before the client is released, and the base
            // class's onDestroy runs last.
            webChromeClient.deletePhotoFile(this);
            webChromeClient = null;
        }
        super.onDestroy();
    }

}
