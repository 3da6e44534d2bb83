/*
 * Checks PushMessageActivity's "getLocation" bridge event before and after a location fix is
 * stored. With the permission ungranted, the page gets api.locationApi with Code "false". The test
 * then grants fine and coarse location, opens LoginActivity through login("1.1"), and simulates a
 * GPS fix until the "location" preferences hold a "location" entry. A second getLocation must pass
 * that stored text unchanged into api.locationApi. Finally, returnLocationMessage is called
 * directly with the fix.
 */
package com.nornerex.webapp.activity;

import static com.nornerex.webapp.Portal.bridge;
import static com.nornerex.webapp.Portal.grant;
import static com.nornerex.webapp.Portal.idle;
import static com.nornerex.webapp.Portal.login;
import static com.nornerex.webapp.Portal.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    private static PushMessageActivity open() {
        return Robolectric.buildActivity(PushMessageActivity.class,
                new Intent().putExtra("url", "http://m.example/msg")).setup().get();
    }

    /**
     * The device's GPS fix, given until the location SDK (on its own threads) has handed it on.
     * The SDK keeps static state that a later test's application can't reuse: this is the one
     * test that starts it (the others leave the location permission ungranted).
     */
    @Test
    public void locationFixIsStoredAndSentToThePage() throws Exception {
        PushMessageActivity page = open();
        assertEquals("http://m.example/msg", shadowOf(webView(page)).getLastLoadedUrl());
        bridge(page).sendJsEvent("getLocation", "");
        idle();
        assertEquals("api.locationApi({\"Code\":\"false\"})", shadowOf(webView(page)).getLastEvaluatedJavascript());

        grant(page, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = login("1.1").get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.26);
        fix.setLongitude(108.94);
        fix.setAccuracy(5);
        // The loop runs at most 100 rounds of 50 ms of real sleep plus 1 s of main-looper time.
        // The sleep gives threads other than the main looper real time to act, because idleFor
        // only moves the Robolectric main looper. Each round stamps the fix with the current time.
        for (int i = 0; i < 100 && !login.getSharedPreferences("location", 0).contains("location"); i++) {
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        String stored = login.getSharedPreferences("location", 0).getString("location", "");
        // The text "scuess" is matched exactly as stored. For latitude only the prefix 34.2 is
        // required, so any digits after it pass.
        assertTrue(stored, stored.contains("\"Code\":\"scuess\"") && stored.contains("\"Latitude\":\"34.2"));
        bridge(page).sendJsEvent("getLocation", "");
        idle();
        assertEquals("api.locationApi(" + stored + ")", shadowOf(webView(page)).getLastEvaluatedJavascript());

        // This call skips the SDK entirely, so here the full 34.26 must reach the page.
        page.returnLocationMessage(new AMapLocation(fix));
        assertTrue(shadowOf(webView(page)).getLastEvaluatedJavascript().contains("\"Latitude\":\"34.26\""));
    }
}
