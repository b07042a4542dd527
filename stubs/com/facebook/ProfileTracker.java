// Stand-in for the Facebook SDK's ProfileTracker (the SDK is not to be had here): told each change of the current
// Profile while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void notifyAll(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker t : new ArrayList<>(tracking)) {
            t.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
