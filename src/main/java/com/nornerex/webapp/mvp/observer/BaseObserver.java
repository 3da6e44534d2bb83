/*
 * Routes each value a request emits either to the subclass's onSuccess or to an error message.
 * onStart shows the view's loading indicator, and onComplete and onError(Throwable) hide it.
 * onNext passes a ResponseBody straight through. It accepts an AppointBaseModel whose return code
 * is SUCCESS or SYS_NODATA, and any other model only when its code is "200". A rejected model goes
 * to the view's showError or onErrorCode instead. Thrown failures are sorted into one of four
 * internal codes, and onException turns each code into a fixed message for onError(String).
 */
package com.nornerex.webapp.mvp.observer;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.nornerex.webapp.mvp.model.AppointBaseModel;
import com.nornerex.webapp.mvp.model.BaseModel;
import com.nornerex.webapp.mvp.view.BaseView;

import io.reactivex.observers.DisposableObserver;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;

public abstract class BaseObserver<T> extends DisposableObserver<T> {

  /**
   * May be null, so every call on it is guarded.
   */
  protected BaseView view;
  /**
   * These codes only carry a failure type from onError(Throwable) to onException.
   */
  public static final int PARSE_ERROR = 1001;
  public static final int BAD_NETWORK = 1002;
  public static final int CONNECT_ERROR = 1003;
  public static final int CONNECT_TIMEOUT = 1004;


  public BaseObserver(BaseView view) {
    this.view = view;
  }

  @Override
  protected void onStart() {
    if (view != null) {
      view.showLoading();
    }
  }

  @Override
  public void onNext(T data) {
    try {
      if (data instanceof ResponseBody) {
        onSuccess(data);
      } else if (data instanceof AppointBaseModel) { //预约模型
        AppointBaseModel baseModel = (AppointBaseModel) data;
        // A null return code throws here, and the catch below turns that into onError.
        if (baseModel.getReturnCode().equals("SUCCESS") || baseModel.getReturnCode().equals("SYS_NODATA")) {
          onSuccess(data);
        } else {
          if (view != null) {
            view.showError(baseModel.getReturnMsg());
          }
        }
      } else {
        // Any other value is cast to BaseModel; a value of an unrelated type throws
        // ClassCastException, which reaches onError as e.toString().
        BaseModel baseModel = (BaseModel) data;
        String code = baseModel.getCode();
        if (code != null && code.equals("200")) {
          onSuccess(data);
        } else {
          if (view != null) {
            view.onErrorCode(baseModel);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Exceptions thrown inside onSuccess also land here; for a BaseModel the model's own message
      // is reported instead of the exception text.
      if (data instanceof BaseModel) {
        onError(((BaseModel) data).getMessage());
      } else {
        onError(e.toString());
      }
    }
  }

  @Override
  public void onError(Throwable e) {
    if (view != null) {
      view.hideLoading();
    }
    // A throwable that matches none of these types goes to the else branch, which reports its
    // text, or a fixed message when it is null.
    if (e instanceof HttpException) {
      onException(BAD_NETWORK);
    } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
      onException(CONNECT_ERROR);
    } else if (e instanceof InterruptedIOException) {
      onException(CONNECT_TIMEOUT);
    } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
      onException(PARSE_ERROR);
    } else {
      if (e != null) {
        onError(e.toString());
      } else {
        onError("未知错误");
      }
    }
  }

  private void onException(int errorCode) {
    // It is only called with the four constants above, so the default branch produces no message.
    switch (errorCode) {
      case CONNECT_ERROR:
        onError("连接错误");
        break;
      case CONNECT_TIMEOUT:
        onError("连接超时");
        break;
      case BAD_NETWORK:
        onError("网络问题");
        break;
      case PARSE_ERROR:
        onError("解析数据失败");
        break;
      default:
        break;
    }
  }

  @Override
  public void onComplete() {
    if (view != null) {
      view.hideLoading();
    }
  }

  /**
   * 网络请求成功
   */
  public abstract void onSuccess(T o);

  /**
   * 失败或错误方法
   *
   * @param error 具体错误
   */
  public abstract void onError(String error);
}
