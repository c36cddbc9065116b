// Plain stand-in for the Ofm mediation SDK (com.ofm.core.api.adinfo.IAdInfo): only the members this
// project calls; what the show, click and close callbacks say about the ad.
package com.ofm.core.api.adinfo;

public interface IAdInfo {
    int getMediationId();

    int getNetworkFirmId();

    String getNetworkFirmName();

    String getNetworkPlacementId();

    String getOfmPlacementId();

    String getOriginJsonString();

    double getRevenue();
}
