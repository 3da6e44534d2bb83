/*
 * Update answer holding the download path, a description and isMustBeUpData, where 1 marks a
 * mandatory update.
 */
package com.nornerex.webapp.mvp.model;

public class ApkVersion {
    private String filePath;
    private String description;
    // 1: 强制更新
    private int isMustBeUpData;

    public String getFilePath() {
        return filePath;
    }

    public String getDescription() {
        return description;
    }

    public int getIsMustBeUpData() {
        return isMustBeUpData;
    }
}
