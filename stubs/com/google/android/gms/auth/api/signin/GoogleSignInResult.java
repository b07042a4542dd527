// Stand-in for Google Play services' GoogleSignInResult (Play services are not to be had here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Only SUCCESS counts here; Play services count any status code of 0 or below.
     */
    public boolean isSuccess() {
        return status.getStatusCode() == GoogleSignInStatusCodes.SUCCESS;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
