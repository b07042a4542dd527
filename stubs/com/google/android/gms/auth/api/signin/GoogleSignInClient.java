// Stand-in for Google Play services' GoogleSignInClient (Play services are not to be had here). The sign-in intent
// names no screen that exists: the caller's startActivityForResult gets its result back from the test (under
// Robolectric: shadowOf(activity).receiveResult(intent, RESULT_OK, new Intent())), and
// Auth.GoogleSignInApi.getSignInResultFromIntent signs in the account set on GooglePlayStandIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.GooglePlayStandIn;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
    }

    public Task<Void> signOut() {
        GooglePlayStandIn.signedIn = null;
        return new Task<>();
    }

    public Task<Void> revokeAccess() {
        GooglePlayStandIn.signedIn = null;
        return new Task<>();
    }
}
