/*
 * Shows a splash screen that slides a top image and a bottom image vertically into place over one
 * second. A message posted at start reaches the handler three seconds later, which opens
 * LoginActivity and closes the splash. If the activity is destroyed before then, the pending
 * message is removed so navigation does not happen.
 */
package com.nornerex.webapp.activity;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nornerex.webapp.R;
import com.nornerex.webapp.base.BaseActivity;
import com.nornerex.webapp.utils.IntentUtils;

public class SplashActivity extends BaseActivity {
    private static final int HANDLER_SPLASH = 1001;
    private ImageView splash_top;
    private ImageView splash_bottom;
    /**
     * Created without a Looper argument, so it uses the Looper of the thread that creates the
     * activity and runs handleMessage there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SPLASH:
                    // Finishing right after the start keeps the splash out of the back stack, so
                    // Back from the login screen does not return here.
                    IntentUtils.startActivityClearTop(SplashActivity.this, null, LoginActivity.class);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void initView() {
        splash_top = findViewById(R.id.splash_top);
        splash_bottom = findViewById(R.id.splash_bottom);
        DisplayMetrics dm = new DisplayMetrics();


        int height = dm.heightPixels;



        // Pixel deltas relative to each view's layout position: the top image starts 300 px above
        // its place and slides down to it, while the bottom image starts 300 px lower than where
        // it ends.
        TranslateAnimation topAnimation = new TranslateAnimation(0, 0, -300, 0);
        TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 300 + height, height);

        topAnimation.setDuration(1000L);
        bottomAnimation.setDuration(1000L);

        splash_top.startAnimation(topAnimation);
        splash_bottom.startAnimation(bottomAnimation);

        // The delay of 3000 ms is longer than the 1000 ms animations, so both images rest in place
        // for about two seconds before navigation.
        handler.sendEmptyMessageDelayed(HANDLER_SPLASH, 3000L);

    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onDestroy() {
        // Removes the pending navigation message so leaving early does not open LoginActivity from
        // a destroyed activity.
        handler.removeMessages(HANDLER_SPLASH);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
