/*
 * Action names and extra keys for broadcasts kept inside the app. The web bridge sends seven of
 * these actions. All seven carry no extras except MESSAGE_UPDATE2_ACTION, which holds a "url"
 * string. Every action string is prefixed with the app package, and receivers must register for
 * the exact same string.
 */
package com.nornerex.webapp.jpush;

public class PushConstant {
    public final static String MESSAGE_RECEIVED_ACTION = "com.nornerex.webapp.MESSAGE_RECEIVED_ACTION";
    public final static String MESSAGE_ACTIVITY_onDestroy = "com.nornerex.webapp.MESSAGE_ACTIVITY_onDestroy";
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_EXTRAS = "extras";

    public final static String MESSAGE_LOGINOUT_ACTION= "com.nornerex.webapp.MESSAGE_LOGINOUT_ACTION";
    public final static String MESSAGE_UPDATE_ACTION= "com.nornerex.webapp.MESSAGE_UPDATE_ACTION";
    public final static String MESSAGE_UPDATE1_ACTION= "com.nornerex.webapp.MESSAGE_UPDATE1_ACTION";
    public final static String MESSAGE_UPDATE2_ACTION= "com.nornerex.webapp.MESSAGE_UPDATE2_ACTION";

    public final static String MESSAGE_CLEAR_ACTION= "com.nornerex.webapp.MESSAGE_CLEAR_ACTION";
    public final static String MESSAGE_CAPTURE_ACTION= "com.nornerex.webapp.MESSAGE_CAPTURE_ACTION";
    public final static String MESSAGE_GETLOCATION_ACTION= "com.nornerex.webapp.MESSAGE_GETLOCATION_ACTION";

}
