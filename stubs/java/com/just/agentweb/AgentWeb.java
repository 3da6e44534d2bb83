/*
 * Stand-in for the AgentWeb library (no registry here serves it): a plain android.webkit.WebView
 * put into the parent that the activity gives, with the activity's settings and clients.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    public AgentWeb(Activity activity, ViewGroup parent, IAgentWebSettings settings,
                    WebViewClient webViewClient, WebChromeClient webChromeClient) {
        webView = new WebView(activity);
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (settings != null) {
            settings.toSetting(webView);
            if (settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
            }
        }
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        // There is no @JavascriptInterface check here, unlike the library, which throws for an
        // object without such methods.
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    public JsAccessEntrace getJsAccessEntrace() {
        // Runs the text as given, where the library's quickCallJs builds a call from a function
        // name.
        return js -> webView.evaluateJavascript(js, null);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        webView.clearCache(true);
        AgentWebConfig.clearDiskCache(webView.getContext());
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        void quickCallJs(String js);
    }

    public interface WebCreator {
        WebView getWebView();
    }
}
