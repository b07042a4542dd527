// Stand-in for the Facebook SDK's AccessTokenTracker (the SDK is not to be had here): told each change of the
// current AccessToken while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public boolean isTracking() {
        return tracking.contains(this);
    }

    public void startTracking() {
        if (!isTracking()) {
            tracking.add(this);
        }
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void notifyAll(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker t : new ArrayList<>(tracking)) {
            t.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
