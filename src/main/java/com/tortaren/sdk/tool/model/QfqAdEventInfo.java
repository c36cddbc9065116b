package com.tortaren.sdk.tool.model;

/**
 * Impression data of a shown ad: network placement, network name, mediation, mediation ad unit
 * and, for IronSource, the eCPM.
 */
public class QfqAdEventInfo {

    private final String platformId;
    private final String platform;
    private final String extValue;
    private final String eeopCodeId;
    private String ecpm;

    /**
     * @param sourceId 网络广告位id
     * @param platform 网络名称
     * @param mediation 聚合平台
     * @param adId 聚合广告单元id
     */
    public QfqAdEventInfo(String sourceId, String platform, String mediation, String adId) {
        this.platformId = sourceId;
        this.platform = platform;
        this.extValue = mediation;
        this.eeopCodeId = adId;
    }

    /**
     * @param ecpm eCPM
     */
    public QfqAdEventInfo(String sourceId, String platform, String mediation, String adId, String ecpm) {
        this(sourceId, platform, mediation, adId);
        this.ecpm = ecpm;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getExtValue() {
        return extValue;
    }

    public String getEeopCodeId() {
        return eeopCodeId;
    }

    public String getEcpm() {
        return ecpm;
    }
}
