// Stand-in for the Facebook SDK's FacebookSdk (the SDK is not to be had here): initialised state and the app id
// (set, or read from the manifest meta-data com.facebook.sdk.ApplicationId at sdkInitialize).
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    private static boolean initialized;
    private static String applicationId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                applicationId = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
            } catch (PackageManager.NameNotFoundException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        initialized = true;
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
