/*
 * Gson fills every field by reflection, matching each field name to a JSON key, so renaming a
 * field changes which key it reads. Keys missing from the JSON leave ints at 0, longs at 0 and
 * objects, strings and lists at null. Status and ext come from QfqBaseInfo, and the nested static
 * classes mirror the nested JSON objects and arrays. Only turn and adTurn have setters, so they
 * are the values that can be changed after parsing.
 */
package com.tortaren.sdk.tool.model;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Ad config response, parsed by Gson; field names are the JSON keys.
 */
public class QfqAdConfig extends QfqBaseInfo {

    /**
     * Null when the response has no "model" key, so callers must check it before reading any
     * switch.
     */
    private AdConfigModel model;

    public AdConfigModel getModel() {
        return model;
    }

    /**
     * model of the ad config
     */
    public static class AdConfigModel {
        private int appId;
        private String channel;
        /**
         * audit switch, 0 = closed
         */
        private int turn;
        /**
         * 0 = ads disabled
         */
        private int adTurn;
        /**
         * Read as an int like the other switches; when the key is absent it is 0.
         */
        private int exAdTurn;
        /**
         * uppercase MD5 of appSecret + appId + channel + turn
         */
        private String tr;
        /**
         * An int key of the template; 0 when absent.
         */
        private int templateAppGroupId;
        /**
         * AES-encrypted AppLovin MAX SDK key
         */
        private String maxSdkKey;
        /**
         * AES-encrypted AdMob key
         */
        private String abk;
        /**
         * Each list is null, not empty, when its key is absent, so callers must check before
         * iterating.
         */
        private List<InteractiveConfig> interactiveConfig;
        private List<NewInteractiveConfig> newInteractiveConfig;
        /**
         * passed through unchanged
         */
        private JsonElement newInteractiveEntrance;
        /**
         * GlobalAdapterSelf reads getTemplate() without a null check, so a template must be
         * present whenever that adapter is used.
         */
        private Template template;
        private String aid;
        /**
         * Snake-case names are kept on purpose: Gson maps field names straight to keys, so
         * renaming them to camelCase would leave them unfilled.
         */
        private String ab_test_groups;
        private String platform_str;
        /**
         * register time, epoch ms
         */
        private long register_time;
        private int day;
        private List<AdPosition> adPositions;
        private List<PlatformConfig> platformConfigs;
        private List<PlatformRuleBean> platformRules;

        public int getAppId() {
            return appId;
        }

        public String getChannel() {
            return channel;
        }

        public int getTurn() {
            return turn;
        }

        /**
         * Changes only this parsed object; every holder of the same model instance sees the new
         * value.
         */
        public void setTurn(int turn) {
            this.turn = turn;
        }

        public int getAdTurn() {
            return adTurn;
        }

        public void setAdTurn(int adTurn) {
            this.adTurn = adTurn;
        }

        public int getExAdTurn() {
            return exAdTurn;
        }

        public String getTr() {
            return tr;
        }

        public int getTemplateAppGroupId() {
            return templateAppGroupId;
        }

        public String getMaxSdkKey() {
            return maxSdkKey;
        }

        public String getAbk() {
            return abk;
        }

        public List<InteractiveConfig> getInteractiveConfig() {
            return interactiveConfig;
        }

        public List<NewInteractiveConfig> getNewInteractiveConfig() {
            return newInteractiveConfig;
        }

        public JsonElement getNewInteractiveEntrance() {
            return newInteractiveEntrance;
        }

        public Template getTemplate() {
            return template;
        }

        public String getAid() {
            return aid;
        }

        public String getAb_test_groups() {
            return ab_test_groups;
        }

        public String getPlatform_str() {
            return platform_str;
        }

        public long getRegister_time() {
            return register_time;
        }

        public int getDay() {
            return day;
        }

        public List<AdPosition> getAdPositions() {
            return adPositions;
        }

        public List<PlatformConfig> getPlatformConfigs() {
            return platformConfigs;
        }

        public List<PlatformRuleBean> getPlatformRules() {
            return platformRules;
        }
    }

    /**
     * interactive ad platform (0 okspin, 1 adfly, 2 roulax, 3 cashcat)
     */
    public static class InteractiveConfig {
        /**
         * Matched against the numeric codes listed on the class.
         */
        private int interactivePlatform;
        /**
         * > 0 enables the platform
         */
        private int ceilingCount;
        private String appKey;
        private String secret;
        private String placementId;
        private String interactionUrl;

        public int getInteractivePlatform() {
            return interactivePlatform;
        }

        public int getCeilingCount() {
            return ceilingCount;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getSecret() {
            return secret;
        }

        public String getPlacementId() {
            return placementId;
        }

        public String getInteractionUrl() {
            return interactionUrl;
        }
    }

    /**
     * Pairs one platform and its app key with the rewards it pays, looked up by reward code.
     */
    public static class NewInteractiveConfig {
        private int interactivePlatform;
        private String appKey;
        private List<RewardConfig> rewardConfig;

        public int getInteractivePlatform() {
            return interactivePlatform;
        }

        public String getAppKey() {
            return appKey;
        }

        public List<RewardConfig> getRewardConfig() {
            return rewardConfig;
        }
    }

    /**
     * reward paid for an order with this reward code
     */
    public static class RewardConfig {
        private String rewardCode;
        /**
         * 0 when the key is absent.
         */
        private int amount;

        public String getRewardCode() {
            return rewardCode;
        }

        public int getAmount() {
            return amount;
        }
    }

    public static class Template {
        /**
         * non-empty selects GlobalAdapterSelf
         */
        private String adLoadingSelf;
        /**
         * Kept as a plain string without being parsed further.
         */
        private String extdata;

        public String getAdLoadingSelf() {
            return adLoadingSelf;
        }

        public String getExtdata() {
            return extdata;
        }
    }

    /**
     * ad position: code, type (0 feed, 1 splash, 2 banner, 3 interaction, 4 reward video,
     * 5 full-screen) and its platforms in order
     */
    public static class AdPosition {
        private String adCode;
        private int adType;
        /**
         * Gson fills this list in the order of the JSON array.
         */
        private List<AdPlatform> platforms;

        public String getAdCode() {
            return adCode;
        }

        public int getAdType() {
            return adType;
        }

        public List<AdPlatform> getPlatforms() {
            return platforms;
        }
    }

    /**
     * One network entry of an ad position: the channel, its ad-unit id and a tag.
     */
    public static class AdPlatform {
        private String channel;
        private String adId;
        private String tag;

        public String getChannel() {
            return channel;
        }

        public String getAdId() {
            return adId;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * app id and key of an ad platform
     */
    public static class PlatformConfig {
        private String channel;
        /**
         * A String here, unlike AdConfigModel.appId; Gson accepts either a JSON number or a string
         * for it.
         */
        private String appId;
        private String appKey;

        public String getChannel() {
            return channel;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * show limits of one ad source
     */
    public static class PlatformRuleBean {
        private String codeId;
        private String adPlatform;
        /**
         * Both limits default to 0 when their keys are missing.
         */
        private int singleAdSourceQty;
        private int singleAdSourceMaxQty;

        public String getCodeId() {
            return codeId;
        }

        public String getAdPlatform() {
            return adPlatform;
        }

        public int getSingleAdSourceQty() {
            return singleAdSourceQty;
        }

        public int getSingleAdSourceMaxQty() {
            return singleAdSourceMaxQty;
        }
    }
}
