/*
 * Stand-in for the AgentWeb library's config (no registry here serves it).
 */
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {
    /** Deletes the web view's disk cache, the folder WebView in the app's cache folder. */
    public static void clearDiskCache(Context context) {
        delete(new File(context.getCacheDir(), "WebView"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
