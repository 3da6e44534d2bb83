/*
 * Base for layout screens: onCreate registers the activity in ActivityContainer, sets the subclass
 * layout, then calls initView before initData, so data setup can use views already found.
 * onDestroy drops the activity from the container before the platform teardown.
 */
package com.nornerex.webapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nornerex.webapp.utils.ActivityContainer;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityContainer.getInstance().addActivity(this);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityContainer.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();
}
