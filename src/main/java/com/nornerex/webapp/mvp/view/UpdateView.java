/*
 * Adds the result callbacks that UpdateApkPresenter calls after its version, QR-code and download
 * requests.
 */
package com.nornerex.webapp.mvp.view;

public interface UpdateView extends BaseView {

    void getVersionInfo(Object info, String errorMsg);

    void getCheckQrcodeDomain(Object info, String errorMsg);

    void getApkFile(Object info, String savePath);
}
