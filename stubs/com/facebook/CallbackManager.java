// Stand-in for the Facebook SDK's CallbackManager (the SDK is not to be had here): routes an activity result to
// the callback that a LoginManager or a dialog registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
