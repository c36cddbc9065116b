// Plain stand-in for Adjust's AdjustEvent: only the members this project calls; used so the
// project's code can run here.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
