/*
 * Stand-in for the AgentWeb library's web view client (no registry here serves it).
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
