// Stand-in for Google Play services' GoogleSignInApi (Play services are not to be had here): reads the result the
// sign-in screen returned; the account set on GooglePlayStandIn signs in, else (or when the screen returned no
// data) the user cancelled (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.GooglePlayStandIn;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || GooglePlayStandIn.account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        GooglePlayStandIn.signedIn = GooglePlayStandIn.account;
        return new GoogleSignInResult(GooglePlayStandIn.account, new Status(GoogleSignInStatusCodes.SUCCESS));
    }
}
