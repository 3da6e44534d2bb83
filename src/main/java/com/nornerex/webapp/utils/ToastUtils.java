/*
 * Shows toasts with the application context from MyApplication, so it only works after
 * MyApplication.onCreate has set that instance.
 */
package com.nornerex.webapp.utils;

import android.widget.Toast;

import com.nornerex.webapp.MyApplication;

public class ToastUtils {
    public static void showLongToast(String message) {
        Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
