package com.tortaren.sdk.tool.model;

/**
 * One configured ad: the channel (mediation or platform key) and its network ad-unit id.
 */
public class QfqAdInfo {

    private final String channel;
    private final String adId;

    public QfqAdInfo(String channel, String adId) {
        this.channel = channel;
        this.adId = adId;
    }

    public String getChannel() {
        return channel;
    }

    public String getAdId() {
        return adId;
    }
}
