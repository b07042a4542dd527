// Stand-in (Facebook SDK is not to be had here): the CallbackManager that CallbackManager.Factory makes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

class CallbackManagerImpl implements CallbackManager {
    final Map<Integer, FacebookStandIn.ResultHandler> handlers = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookStandIn.ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
