/*
 * Holds one ApkVersion under body, read and written through a plain getter and setter.
 */
package com.nornerex.webapp.mvp.model;

public class ApkVersionInfo {

    private ApkVersion body;

    public ApkVersion getBody() {
        return body;
    }

    public void setBody(ApkVersion body) {
        this.body = body;
    }

}
