/*
 * Manual run that walks the startup path and prints each step: the splash screen, the screen its
 * timer starts next, the login screen with its page marked as finished, and any dialog that login
 * then shows.
 */
package com.nornerex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import apistub.PortalApiServer;

import com.nornerex.webapp.activity.LoginActivity;
import com.nornerex.webapp.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would (Robolectric plays the host), with the API stand-in running,
 * and prints what the screen holds. Run: mvn test -Dtest=AppStart (not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        PortalApiServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: SplashActivity, splash_top and splash_bottom sliding in");
        // Advances the main looper's clock by 3 seconds without real waiting, so the splash's
        // delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3 s: opens " + next.getComponent().getShortClassName() + ", splash finished: " + splash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        WebView webView = login.getAgentWeb().getWebCreator().getWebView();
        // Robolectric's WebView loads nothing, so page finished is reported by hand for the last
        // loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        System.out.println("Screen: LoginActivity, web page " + shadowOf(webView).getLastLoadedUrl());
        // Polls up to 100 times, 50 ms apart, which is about 5 seconds of real time, and runs
        // main-looper work each round so work posted from other threads gets done; the loop stops
        // at the first dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints nothing when no dialog appeared; the title and message are read from the
        // AppCompat alert layout.
        if (dialog != null) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }
}
