/*
 * Exercises the JS bridge on LoginActivity. The "login" event stores the phone number and auth_id
 * in "share_data" and the push alias and tags in "jpush". "loginOut" empties those values and
 * deletes the WebView cache folder. goBack with no history, and closeWindow after openWindow, each
 * finish the activity.
 */
package com.nornerex.webapp.bridge;

import static com.nornerex.webapp.Portal.bridge;
import static com.nornerex.webapp.Portal.idle;
import static com.nornerex.webapp.Portal.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornerex.webapp.activity.LoginActivity;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidJsBridgeTest {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresUserOnceAndLoginOutClearsItAndWebCache() {
        LoginActivity login = login("1.1").get();
        bridge(login).sendJsEvent("login", "{\"telNumber\":\"13800000000\",\"auth_id\":\"A1\"}");
        // A second login with other values follows at once, yet the checks expect the first
        // values, so this call must not overwrite them.
        bridge(login).goRESituation("{\"telNumber\":\"13900000000\",\"auth_id\":\"B2\"}");
        assertEquals("13800000000", prefs(login, "share_data").getString("username", null));
        assertEquals("A1", prefs(login, "share_data").getString("auth_id", null));
        assertEquals("13800000000", prefs(login, "jpush").getString("alias", null));
        // The tag set must be exactly this one string, no more.
        assertEquals(Collections.singleton("groupid4"), prefs(login, "jpush").getStringSet("tags", null));

        // The folder is created beforehand, so the final assertFalse proves loginOut deleted it
        // rather than that it never existed.
        File cache = new File(login.getCacheDir(), "WebView");
        cache.mkdirs();
        bridge(login).sendJsEvent("loginOut", "");
        idle();
        // username and auth_id are kept as empty strings, while alias is removed outright (null)
        // and tags become an empty set. The checks tell these three cases apart.
        assertEquals("", prefs(login, "share_data").getString("username", null));
        assertEquals("", prefs(login, "share_data").getString("auth_id", null));
        assertNull(prefs(login, "jpush").getString("alias", null));
        assertTrue(prefs(login, "jpush").getStringSet("tags", null).isEmpty());
        assertFalse(cache.exists());
    }

    @Test
    public void goBackWithoutHistoryAndCloseWindowFinish() {
        LoginActivity first = login("1.1").get();
        // On a fresh page the web view has no history, so going back can't move within it and the
        // activity must finish instead.
        bridge(first).goBack();
        idle();
        assertTrue(first.isFinishing());

        LoginActivity second = login("1.1").get();
        bridge(second).openWindow("http://x.example/");
        bridge(second).closeWindow();
        idle();
        assertTrue(second.isFinishing());
    }
}
