// Stand-in's own class (Google Play services has no such class): the Google side that the Play services stand-in
// talks to. Tests set here the Google account on the device that the sign-in screen signs in with (none: the user
// cancels), a failure of the sign-in screen, and whether Games needs the user's consent (a resolution) before it
// connects; they read who is signed in and the achievements the app unlocked or incremented. The fields are public
// because the stand-in's classes in the other com.google.android.gms packages read them.
package com.google.android.gms;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayStandIn {
    /** The account the sign-in screen signs in with (null id: the user cancels) and when its sign-in expires. */
    public static String accountId, accountName, accountEmail;
    public static Uri accountPhoto;
    public static long accountExpiresAt;
    /** A status code the sign-in screen fails with instead of signing in (0: none). */
    public static int signInFailure;
    /** True: GoogleApiClient.connect() fails with SIGN_IN_REQUIRED and a resolution, which clears this once an account consents. */
    public static boolean connectNeedsResolution;
    /** Who is signed in through GoogleSignIn: set by a successful sign-in result, cleared by signOut/revokeAccess. */
    public static GoogleSignInAccount signedIn;
    /** Achievement id -> number of unlock calls. */
    public static final Map<String, Integer> unlocked = new HashMap<>();
    /** Achievement id -> sum of the steps incremented. */
    public static final Map<String, Integer> incremented = new HashMap<>();

    private GooglePlayStandIn() {}

    /** The account on the device; its sign-in lasts lifetimeMillis from now (negative: already expired). */
    public static void setAccount(String id, String name, String email, Uri photo, long lifetimeMillis) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        accountPhoto = photo;
        accountExpiresAt = System.currentTimeMillis() + lifetimeMillis;
    }

    public static void reset() {
        setAccount(null, null, null, null, 0);
        signInFailure = 0;
        connectNeedsResolution = false;
        signedIn = null;
        unlocked.clear();
        incremented.clear();
    }
}
