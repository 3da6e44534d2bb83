package com.nornerex.webapp.mvp.model;

/**
 * Answer of the appointment API, judged by returnCode in BaseObserver.
 */
public class AppointBaseModel {
    private String returnCode;
    private String returnMsg;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }
}
