// Plain stand-in for ironSource (com.ironsource.mediationsdk.impressionData.ImpressionDataListener):
// only the members this project implements; told of each impression before the ad opens.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData data);
}
