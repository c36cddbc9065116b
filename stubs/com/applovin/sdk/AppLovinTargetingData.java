// Plain stand-in for AppLovin MAX (com.applovin.sdk.AppLovinTargetingData, returned by
// AppLovinSdk.getTargetingData()): only the members this project calls; the keywords are only kept.
package com.applovin.sdk;

import java.util.List;

public class AppLovinTargetingData {
    private List<String> keywords;

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
