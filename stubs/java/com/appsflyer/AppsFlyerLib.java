// Stand-in for the AppsFlyer SDK (com.appsflyer): records the names of the events it is told and sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The names of the tracked events, oldest first. */
    public final List<String> trackedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing, where the SDK starts up and reports the app's launch.
     */
    public void startTracking(Application application, String devKey) {
    }

    /** No conversion data ever arrives here, so the listener is never called. */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(eventName);
    }
}
