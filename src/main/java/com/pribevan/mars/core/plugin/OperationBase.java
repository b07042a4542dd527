/*
 * Holds shared constants for the plugin layer and declares SendMessage, which a subclass must
 * supply to deliver string arguments to a named object and function. The agent IDs are strings and
 * the plugin types are integers.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase {
    protected static String DELIMITER = "@@@";
    protected static String DELIMITER_V = "###";

    public static final int PLUGIN_NATIVE = 1;
    public static final int PLUGIN_UNITY = 2;

    public abstract void SendMessage(String objName, String funName, String[] args);

    public static final String PERMISSIONMANARGER_AGENT = "0";
    public static final String PLATFORM_MARS_AGENT = "1";
    public static final String PLATFORM_GOOGLE_AGENT = "2";
    public static final String PLATFORM_PRIBEVAN_AGENT = "3";
    public static final String PLATFORM_FACEBOOK_AGENT = "4";
    public static final String PLATFORM_TWITTER_AGENT = "6";
    public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";

    public static final String PLATFORM_INSTAGRAM_AGENT = "8";

    public static final String PLATFORM_MOBILEMAIL_AGENT = "9";

    public static final String PLATFORM_REAL_TIME_VOICE_AGENT = "10";

    public static final String PLATFORM_TELEPHONE_LOGIN_AGENT = "11";

    public static final String PLATFORM_EXTENDED_AGENT = "12";

    public static final String PLATFORM_APPLE_AGENT = "13";

    /**
     * Shares the value "1" with PLATFORM_MARS_AGENT, so the string alone does not say which of the
     * two is meant.
     */
    public static final String EXTENDED_PLATFORM_ONE_STORE_AGENT = "1";
}
