// Plain stand-in for the Adjust SDK (com.adjust.sdk.Adjust): only the members this project calls;
// used so the project's code can run here. Offline it never gets an attribution, so
// getAttribution() and getAdid() stay null and the attribution listener is never called.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    /** Event token of every trackEvent call, in order (the real SDK sends them to its server). */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Null: offline there is no Adjust device id. */
    public static String getAdid() {
        return null;
    }

    /** Null: offline no attribution ever arrives. */
    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
    }
}
