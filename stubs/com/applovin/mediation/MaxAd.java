// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxAd): only the members this project
// calls; made by the stand-in ad classes with fixed, plausible values (network "AppLovin", revenue
// 0.0015) so the reporters have data.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return "placement-" + adUnitId;
    }

    /** Revenue of this impression in US dollars. */
    public double getRevenue() {
        return 0.0015;
    }
}
