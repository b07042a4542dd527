// Stand-in for Google Play services' ConnectionResult (Play services are not to be had here). Its resolution is
// the user's consent: the account set on GooglePlayStandIn gives it (RESULT_OK, and connect needs no resolution
// any more), none there cancels; the result reaches the activity's onActivityResult later on the main thread,
// unless the activity has finished (Android hands a finished activity no result).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.GooglePlayStandIn;

import java.lang.reflect.Method;

public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final boolean hasResolution;

    // public: the stand-in's GoogleApiClient (another package) makes it
    public ConnectionResult(int errorCode, boolean hasResolution) {
        this.errorCode = errorCode;
        this.hasResolution = hasResolution;
    }

    public boolean hasResolution() {
        return hasResolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode)
            throws IntentSender.SendIntentException {
        // Throws when there is no resolution; Play services' own just returns then.
        if (!hasResolution) {
            throw new IntentSender.SendIntentException("No resolution for " + this);
        }
        final boolean consented = GooglePlayStandIn.accountId != null;
        if (consented) {
            GooglePlayStandIn.connectNeedsResolution = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, consented ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + ", hasResolution=" + hasResolution + "}";
    }
}
