// Stand-in for Google Play services' GoogleSignInStatusCodes (Play services are not to be had here).
package com.google.android.gms.auth.api.signin;

/**
 * Only these three codes get names; any other code falls to the default text, though the library
 * names many more.
 */
public final class GoogleSignInStatusCodes {
    static final int SUCCESS = 0;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            case SIGN_IN_CURRENTLY_IN_PROGRESS:
                return "SIGN_IN_CURRENTLY_IN_PROGRESS";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
