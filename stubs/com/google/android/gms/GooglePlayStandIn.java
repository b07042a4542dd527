// Stand-in's own class (Google Play services has no such class): the Google side that the Play services stand-in
// talks to. Tests and the app's start set here the account the sign-in screen signs in as (null: the user
// cancels) and whether Games needs the user's consent (a resolution) before it connects, and read who is signed
// in and the achievements the app unlocked or incremented.
package com.google.android.gms;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayStandIn {
    /** The account that signs in (Google sign-in and Games); null: the user cancels. */
    public static GoogleSignInAccount account;
    /** True: GoogleApiClient.connect() fails with SIGN_IN_REQUIRED and a resolution, which clears this once an account consents. */
    public static boolean connectNeedsResolution;
    /** Who is signed in through GoogleSignIn: set by a successful sign-in result, cleared by signOut/revokeAccess. */
    public static GoogleSignInAccount signedIn;
    /** Achievement id -> number of unlock calls. */
    public static final Map<String, Integer> unlocked = new HashMap<>();
    /** Achievement id -> sum of the steps incremented. */
    public static final Map<String, Integer> incremented = new HashMap<>();

    private GooglePlayStandIn() {}

    public static void reset() {
        account = null;
        connectNeedsResolution = false;
        signedIn = null;
        unlocked.clear();
        incremented.clear();
    }
}
