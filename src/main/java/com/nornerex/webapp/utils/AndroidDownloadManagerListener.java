package com.nornerex.webapp.utils;

/**
 * Description: 方法回调
 */
public interface AndroidDownloadManagerListener {
    /**
     * 在开始下载之前调用
     */
    public void onPrepare();

    /**
     * 下载成功后调用
     */
    public void onSuccess(String apkPath);

    /**
     * 下载失败后调用
     */
    public void onFailed(Throwable e);
}
