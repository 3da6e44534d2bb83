/*
 * Starts SplashActivity, checks that both splash images have drawables, then advances the main
 * looper by three seconds and expects LoginActivity to have been started and the splash to be
 * finishing.
 */
package com.nornerex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.nornerex.webapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensLoginAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((ImageView) splash.findViewById(R.id.splash_top)).getDrawable() != null);
        assertTrue(((ImageView) splash.findViewById(R.id.splash_bottom)).getDrawable() != null);
        // idleFor moves the clock by exactly 3 s. A longer delay would leave nothing started, so
        // getNextStartedActivity would return null and the test would fail at getComponent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
