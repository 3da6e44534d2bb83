/*
 * Stand-in for the AgentWeb library's web chrome client (no registry here serves it).
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
