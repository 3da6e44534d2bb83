/*
 * Stand-in for the push SDK's service (no registry here serves the SDK): a plain Service that
 * binds nothing, as no push server is reached.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
