// Plain stand-in for the Ofm mediation SDK: the info every stand-in Ofm ad reports. Mediation 1,
// network firm 47 with an origin JSON whose ext_info names the network and its placement, as
// ad.loader.AdLoaderBase reads it.
package com.ofm.core.api.adinfo;

import com.google.gson.JsonObject;

public class AdInfo implements IFilledAdInfo {
    private final String ofmPlacementId;

    public AdInfo(String ofmPlacementId) {
        this.ofmPlacementId = ofmPlacementId;
    }

    @Override
    public int getMediationId() {
        return 1;
    }

    @Override
    public int getNetworkFirmId() {
        return 47;
    }

    @Override
    public String getNetworkFirmName() {
        return "Pangle";
    }

    @Override
    public String getNetworkPlacementId() {
        return "pangle_" + ofmPlacementId;
    }

    @Override
    public String getOfmPlacementId() {
        return ofmPlacementId;
    }

    /** {"ext_info":{"networkName":..,"networkPlacement":..},"revenue":..}. */
    @Override
    public String getOriginJsonString() {
        JsonObject extInfo = new JsonObject();
        extInfo.addProperty("networkName", getNetworkFirmName());
        extInfo.addProperty("networkPlacement", getNetworkPlacementId());
        JsonObject origin = new JsonObject();
        origin.add("ext_info", extInfo);
        origin.addProperty("revenue", getRevenue());
        return origin.toString();
    }

    @Override
    public double getRevenue() {
        return 0.0012;
    }
}
