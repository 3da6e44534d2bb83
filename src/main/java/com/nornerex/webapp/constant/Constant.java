package com.nornerex.webapp.constant;

public class Constant {

    //sp中保存的绑定用户的 key
    public final static String APP_USER_NAME = "username";
    //sp中保存的 authId的 key
    public final static String APP_AUTH_ID = "auth_id";
}
