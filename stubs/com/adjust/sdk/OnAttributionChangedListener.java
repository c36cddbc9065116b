// Plain stand-in for Adjust's OnAttributionChangedListener: the one callback this project
// implements; used so the project's code can run here.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
