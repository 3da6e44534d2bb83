/*
 * Drives MainActivity under Robolectric through the JS bridge events a page sends, then checks
 * which activities, toasts and dialogs follow. Each test opens the activity with open(), which
 * sets a version name first and passes a "url" extra. The scan test follows a camera-granted
 * "scanning" event to a CaptureActivity request, returns a result, and then sends a local push
 * broadcast. The version test compares dialog cancelability for two version names. The logout test
 * checks that "loginOut" from one page finishes both open activities and starts LoginActivity.
 */
package com.nornerex.webapp.activity;

import static com.nornerex.webapp.Portal.bridge;
import static com.nornerex.webapp.Portal.grant;
import static com.nornerex.webapp.Portal.idle;
import static com.nornerex.webapp.Portal.version;
import static com.nornerex.webapp.Portal.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.nornerex.webapp.R;
import com.nornerex.webapp.jpush.LocalBroadcastManager;
import com.nornerex.webapp.jpush.PushConstant;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** androidx's broadcast manager keeps the first application given; Robolectric makes one a test. */
    @Before
    public void forgetEarlierApplication() throws Exception {
        // If no field has this name, getDeclaredField throws NoSuchFieldException, so every test
        // here fails in setup rather than running against a stale manager.
        Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * version(...) runs before buildActivity(...).setup(), so anything the activity reads during
     * create, start and resume already sees that name. The "url" extra is the page the scan test
     * expects to have been loaded first.
     */
    private static MainActivity open(String versionName) {
        version(versionName);
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", "http://w.example/home")).setup().get();
    }

    @Test
    public void scanResultOpensScannedUrlAndMessageIsToasted() {
        MainActivity main = open("1.1");
        assertEquals("http://w.example/home", shadowOf(webView(main)).getLastLoadedUrl());
        grant(main, Manifest.permission.CAMERA);
        bridge(main).sendJsEvent("scanning", "");
        idle();
        // getNextStartedActivityForResult removes the request it returns. A "scanning" event that
        // started nothing would give null here and fail at getComponent.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // A result of type 1 with a result string is expected to become a PushMessageActivity
        // whose "url" extra is that same string.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "http://s.example/x"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://s.example/x", page.getStringExtra("url"));

        // This is the app's own LocalBroadcastManager class, whose singleton the @Before method
        // resets through androidx. The expected toast text keeps the trailing newline.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(PushConstant.MESSAGE_RECEIVED_ACTION)
                .putExtra("message", "hello"));
        idle();
        assertEquals("message : hello\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckShowsItsDialogMandatoryNotCancelable() {
        // Only the version name differs between the two halves: with "0.9" the newest dialog can't
        // be cancelled, and with "1.0" it can.
        MainActivity main = open("0.9");
        bridge(main).sendJsEvent("checkUpData", "");
        idle();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        // The first activity stays open, so getLatestDialog must pick the dialog raised by this
        // newer activity.
        bridge(open("1.0")).sendJsEvent("checkUpData", "");
        idle();
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void loginOutOpensLoginAndFinishesAllPages() {
        MainActivity main = open("1.1");
        PushMessageActivity page = Robolectric.buildActivity(PushMessageActivity.class,
                new Intent().putExtra("url", "http://m.example/")).setup().get();
        shadowOf(page).clearNextStartedActivities(); // its location permission request
        // The event comes from the PushMessageActivity, yet main must finish too. The start of
        // LoginActivity is read from the application's shadow, not from either activity's shadow.
        bridge(page).sendJsEvent("loginOut", "");
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(page.isFinishing());

        // main's bridge still handles events after it has been asked to finish.
        bridge(main).sendJsEvent("clearCache", "");
        idle();
        assertEquals(main.getString(R.string.clear_cache_finish), ShadowToast.getTextOfLatestToast());
    }
}
