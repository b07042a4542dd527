// Stand-in for Google Play services' GoogleSignInApi (Play services are not to be had here): reads the result the
// sign-in screen returned: none when it returned no data (as Play services' own gives null for a null intent); else
// the failure set on GooglePlayStandIn if any; else the account set there signs in; none there: the user
// cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.GooglePlayStandIn;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (GooglePlayStandIn.signInFailure != 0) {
            return new GoogleSignInResult(null, new Status(GooglePlayStandIn.signInFailure));
        }
        if (GooglePlayStandIn.accountId == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        GooglePlayStandIn.signedIn = new GoogleSignInAccount(GooglePlayStandIn.accountId, GooglePlayStandIn.accountName,
                GooglePlayStandIn.accountEmail, GooglePlayStandIn.accountPhoto, GooglePlayStandIn.accountExpiresAt);
        return new GoogleSignInResult(GooglePlayStandIn.signedIn, new Status(GoogleSignInStatusCodes.SUCCESS));
    }
}
