// Stand-in for the Facebook SDK's AppEventsLogger (the SDK is not to be had here): records each event on
// FacebookStandIn.events() instead of sending it.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookStandIn;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        // nothing to send: the stand-in records only the events logged through a logger
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, parameters).putDouble("_valueToSum", valueToSum);
    }

    private static Bundle record(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        FacebookStandIn.events().add(event);
        return event;
    }
}
