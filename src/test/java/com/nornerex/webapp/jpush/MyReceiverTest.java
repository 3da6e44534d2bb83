/*
 * Calls MyReceiver.onReceive directly with a notification-opened intent, then reads the activity
 * the application was asked to start. With no stored username and auth_id it goes to
 * LoginActivity. Once SPUtils holds both, it opens PushMessageActivity with a message URL that
 * carries the stored auth_id.
 */
package com.nornerex.webapp.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.nornerex.webapp.activity.LoginActivity;
import com.nornerex.webapp.activity.PushMessageActivity;
import com.nornerex.webapp.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private static Intent opened(Application app) {
        new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // getNextStartedActivity removes what it returns, so each opened call sees only the start
        // it caused, or null if there was none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationGoesToLoginUntilLoggedInThenToMessages() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LoginActivity.class.getName(), opened(app).getComponent().getClassName());

        // Both keys are set before the second call. Its URL ends in auth_id=A1, the value stored
        // here.
        SPUtils.put(app, "username", "13800000000");
        SPUtils.put(app, "auth_id", "A1");
        Intent page = opened(app);
        assertEquals(PushMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://epidemic-portal.example:8080/epidemic/message.jspx?auth_id=A1", page.getStringExtra("url"));
    }
}
