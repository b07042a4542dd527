// Stand-in for the Facebook SDK's FacebookAuthorizationException (the SDK is not to be had here): a login failed.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
