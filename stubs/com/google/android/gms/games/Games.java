// Stand-in for Google Play services' Games (GoogleApiClient-era Games v1; not to be had here). Achievements count
// on GooglePlayStandIn; the app id is the manifest meta-data com.google.android.gms.games.APP_ID. Each call needs
// a connected client.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.GooglePlayStandIn;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static String getAppId(GoogleApiClient client) {
        checkConnected(client);
        Context context = client.getContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object appId = metaData == null ? null : metaData.get("com.google.android.gms.games.APP_ID");
            return appId == null ? null : appId.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Achievements {
        /**
         * This counts each call per id, so unlocking twice records 2, where the library keeps an
         * achievement simply unlocked.
         */
        public static void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            Integer n = GooglePlayStandIn.unlocked.get(id);
            GooglePlayStandIn.unlocked.put(id, n == null ? 1 : n + 1);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            checkConnected(client);
            Integer n = GooglePlayStandIn.incremented.get(id);
            GooglePlayStandIn.incremented.put(id, n == null ? numSteps : n + numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            // No screen is set up to take this action, unlike the library's intent for its
            // achievements screen.
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .setPackage(client.getContext().getPackageName());
        }
    }
}
