/*
 * Web screen base that adds a presenter: onCreate creates it right after the base registers the
 * activity and then calls initData. Errors reported through the view interface appear as long
 * toasts, and requests still held by the presenter are cleared on destroy.
 */
package com.nornerex.webapp.base;

import android.os.Bundle;

import com.nornerex.webapp.mvp.persenter.BasePresenter;
import com.nornerex.webapp.mvp.view.BaseView;
import com.nornerex.webapp.utils.ToastUtils;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseAgentWebActivity implements BaseView {
    protected P presenter;
    // 网页选择文件（拍照或相册）
    protected FileChooserWebChromeClient webChromeClient = new FileChooserWebChromeClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Runs after createPresenter, so initData can start requests through presenter.
        initData();
    }

    protected abstract P createPresenter();

    protected abstract void initData();

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showLongToast(errorMsg);
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes running requests so their answers are not delivered to a destroyed
        // screen.
        if (presenter != null) {
            presenter.removeDisposable();
        }
        super.onDestroy();
    }
}
