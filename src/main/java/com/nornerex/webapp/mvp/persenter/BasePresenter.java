/*
 * Base presenter that holds its view, a NetworkService taken from ApiRetrofit, and one
 * CompositeDisposable collecting every request started with addDisposable; the owning screen calls
 * removeDisposable on destroy.
 */
package com.nornerex.webapp.mvp.persenter;

import com.nornerex.webapp.api.ApiRetrofit;
import com.nornerex.webapp.api.NetworkService;
import com.nornerex.webapp.mvp.view.BaseView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class BasePresenter<V extends BaseView> {
    protected V baseView;
    protected NetworkService apiServer = ApiRetrofit.getInstance().getService(NetworkService.class);
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenter(V baseView) {
        this.baseView = baseView;
    }

    /**
     * 请求在 io 线程，结果回到主线程
     */
    public <T> void addDisposable(Observable<T> observable, DisposableObserver<? super T> observer) {
        // subscribeWith returns the observer itself, which is a Disposable, so it can go into the
        // set.
        compositeDisposable.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    public void removeDisposable() {
        // Unlike dispose, clear leaves the set usable, so later addDisposable calls still work.
        compositeDisposable.clear();
    }
}
