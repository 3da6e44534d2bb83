/*
 * Sends three requests through the inherited apiServer and passes each result to the UpdateView.
 * Each request is registered with addDisposable and a BaseObserver, which shows and hides loading
 * and filters out failed codes. The version and QR-code checks hand on the model's body and
 * message. The download hands on the raw ResponseBody.
 */
package com.nornerex.webapp.mvp.persenter;

import android.util.Log;

import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.observer.BaseObserver;
import com.nornerex.webapp.mvp.view.UpdateView;

import okhttp3.ResponseBody;

public class UpdateApkPresenter extends BasePresenter<UpdateView> {

  public UpdateApkPresenter(UpdateView baseView) {
    super(baseView);
  }

  public void updateApk(String mobileVersion) {
    addDisposable(apiServer.updateApk(mobileVersion), new BaseObserver<BaseModel>(baseView) {
      @Override
      public void onSuccess(BaseModel o) {

        if (o != null) {
          Log.i("tag", "mobileVersion" + o);
          // This runs only after BaseObserver has seen code "200", so the message comes with a
          // successful body.
          baseView.getVersionInfo(o.getBody(), o.getMessage());
        }
      }

      @Override
      public void onError(String error) {
        // This receives both transport failures and exceptions thrown from onSuccess, and shows
        // them through the view.
        baseView.showError(error);
      }
    });
  }

  public void checkQrcode(String longCode) {
    addDisposable(apiServer.checkQrcode(longCode), new BaseObserver<BaseModel>(baseView) {
      @Override
      public void onSuccess(BaseModel o) {
        if (o != null) {
          Log.i("tag", "mobileVersion" + o);
          baseView.getCheckQrcodeDomain(o.getBody(), o.getMessage());
        }
      }

      @Override
      public void onError(String error) {
        baseView.showError(error);
      }
    });
  }

  public void downloadFile(String url) {

    addDisposable(apiServer.downloadFile(url), new BaseObserver<ResponseBody>(baseView) {
      @Override
      public void onSuccess(ResponseBody o) {

        if (o != null) {
          // A ResponseBody skips the code check in BaseObserver, so any body that arrives is
          // handed on.
          baseView.getApkFile(o, "ddddd");
        }
      }

      @Override
      public void onError(String error) {
        baseView.showError(error);
      }
    });
  }
}
