// Plain stand-in for ironSource (com.ironsource.mediationsdk.impressionData.ImpressionData): only
// the members this project calls; made by the stand-in IronSource on each show with fixed, plausible
// values (network "ironSource", revenue 0.0015) so the reporters have data.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adUnit;

    public ImpressionData(String adUnit) {
        this.adUnit = adUnit;
    }

    /** "interstitial" or "rewarded_video". */
    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return "ironSource";
    }

    public String getInstanceId() {
        return "0";
    }

    /** Revenue of this impression in US dollars. */
    public Double getRevenue() {
        return 0.0015;
    }
}
