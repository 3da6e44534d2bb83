/*
 * Callbacks that BaseObserver uses to show loading, messages and rejected models.
 */
package com.nornerex.webapp.mvp.view;

import com.nornerex.webapp.mvp.model.BaseModel;

public interface BaseView {
  void showLoading();
  void showError(String errorMsg);
  void hideLoading();
  void onErrorCode(BaseModel model);
}
