// Stand-in for Google Play services' GoogleSignInAccount (Play services are not to be had here): the account set
// on GooglePlayStandIn, as a sign-in returns it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final long expiresAtMillis;

    GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl, long expiresAtMillis) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.expiresAtMillis = expiresAtMillis;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
