// Stand-in for the Facebook SDK's LoginManager (the SDK is not to be had here). No login screen: the account
// registered on FacebookStandIn accepts (none there: the user cancels), and the result reaches the activity's
// onActivityResult with request code 64206, whose CallbackManager hands it to the registered callback (onError
// when a login error is set on FacebookStandIn); on success the current AccessToken and, unless FacebookStandIn
// says it doesn't load, the Profile are set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        FacebookStandIn.logOut();
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Neither log-in checks what kind of permission it gets, unlike the SDK, which throws a
     * FacebookException for a publish permission asked as read or the reverse.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        boolean accepted = FacebookStandIn.hasAccount();
        FacebookStandIn.deliver(activity, REQUEST_CODE, accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                accepted ? new Intent().putStringArrayListExtra("permissions", new ArrayList<>(permissions)) : null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        FacebookStandIn.register(callbackManager, REQUEST_CODE, new FacebookStandIn.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                if (FacebookStandIn.loginError() != null) {
                    callback.onError(new FacebookException(FacebookStandIn.loginError()));
                    return;
                }
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = FacebookStandIn.logIn(data.getStringArrayListExtra("permissions"));
                if (token == null) {
                    callback.onError(new FacebookAuthorizationException("No Facebook account to log in"));
                } else {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
