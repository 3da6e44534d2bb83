package com.nornerex.webapp.mvp.model;

/**
 * Every answer of the portal API: code ("200" is success), message and body.
 */
public class BaseModel<T> {
    private String code;
    private String message;
    private T body;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}
