package ad.manager;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.ofm.interstitial.api.OfmInterstitial;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ad.loader.AppLovinFullScreenLoader;
import ad.loader.AppLovinInteractionLoader;
import ad.loader.IronSourceFullScreenAdLoader;
import ad.loader.IronSourceRewardLoader;
import ad.loader.MaxFeedLoader;
import ad.loader.TopOnRewardVideoAdLoader;
import app.init.AdSdkManager;

/**
 * Resolves ad positions and network settings from the loaded ad config and keeps the per-day
 * show, click and video counts. Ad types: 0 feed, 1 splash, 2 banner, 3 interaction, 4 reward
 * video, 5 full screen.
 */
public class AdManager {

    /** The infos handed out to loaders and not yet released. */
    private static final Set<QfqAdInfo> infos = Collections.synchronizedSet(new HashSet<>());

    private static QfqAdConfig.AdConfigModel model() {
        return AdSdkManager.getInstance().getAdConfigModel();
    }

    private static boolean matches(QfqAdConfig.AdPosition position, String adCode, int type) {
        return position.getAdType() == type && (adCode == null || adCode.equals(position.getAdCode()));
    }

    private static QfqAdInfo handOut(String channel, String adId) {
        QfqAdInfo info = new QfqAdInfo(channel, adId);
        infos.add(info);
        return info;
    }

    /**
     * The first platform of the first position with this type and code (any code when adCode is
     * null). A code with no position of this type falls back to the type's first position, as
     * Unity plays the reward code's substitute and any other name as full-screen. Null when none.
     */
    public static QfqAdInfo getAdInfo(String adCode, int type) {
        QfqAdConfig.AdConfigModel model = model();
        if (model == null || model.getAdPositions() == null) {
            return null;
        }
        for (QfqAdConfig.AdPosition position : model.getAdPositions()) {
            if (matches(position, adCode, type)) {
                List<QfqAdConfig.AdPlatform> platforms = position.getPlatforms();
                if (platforms == null || platforms.isEmpty()) {
                    return null;
                }
                QfqAdConfig.AdPlatform platform = platforms.get(0);
                return handOut(platform.getChannel(), platform.getAdId());
            }
        }
        return adCode == null ? null : getAdInfo(null, type);
    }

    /**
     * Like getAdInfo, but takes the first platform whose tag or channel equals tag, for example
     * "topon_un" for a backup loader.
     */
    public static QfqAdInfo createInfoForPositionAndChannel(String adCode, String tag, int type) {
        QfqAdConfig.AdConfigModel model = model();
        if (model == null || model.getAdPositions() == null) {
            return null;
        }
        for (QfqAdConfig.AdPosition position : model.getAdPositions()) {
            if (!matches(position, adCode, type) || position.getPlatforms() == null) {
                continue;
            }
            for (QfqAdConfig.AdPlatform platform : position.getPlatforms()) {
                if (Objects.equals(tag, platform.getTag()) || Objects.equals(tag, platform.getChannel())) {
                    return handOut(platform.getChannel(), platform.getAdId());
                }
            }
        }
        return null;
    }

    /**
     * Interactive platforms: 0 okspin, 1 adfly, 2 roulax, 3 cashcat. The ad id is the entry's
     * placement id.
     */
    public static QfqAdInfo createInteractiveInfo(int platform) {
        QfqAdConfig.InteractiveConfig config = AdSdkManager.getInstance().getInteractiveConfig(platform);
        if (config == null) {
            return null;
        }
        String channel;
        switch (platform) {
            case 0:
                channel = "okspin";
                break;
            case 1:
                channel = "adfly";
                break;
            case 2:
                channel = "roulax";
                break;
            case 3:
                channel = "cashcat";
                break;
            default:
                return null;
        }
        return handOut(channel, config.getPlacementId());
    }

    /**
     * The rule for this unit and network, or null.
     */
    public static QfqAdConfig.PlatformRuleBean findPlatformRule(String codeId, String adPlatform) {
        QfqAdConfig.AdConfigModel model = model();
        if (model == null || model.getPlatformRules() == null) {
            return null;
        }
        for (QfqAdConfig.PlatformRuleBean rule : model.getPlatformRules()) {
            if (Objects.equals(codeId, rule.getCodeId()) && Objects.equals(adPlatform, rule.getAdPlatform())) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Revenue per impression in dollars to eCPM in cents (x 1000 x 100) as plain text, for
     * example 1.5E-5 gives "1.5". The inverse of QfqEventReporter.calculateMaxRevenue.
     */
    public static String toCentString(double revenue) {
        return BigDecimal.valueOf(revenue).multiply(BigDecimal.valueOf(100000)).stripTrailingZeros().toPlainString();
    }

    private static String countKey(String eeopCodeId, String platform, String platformId) {
        return eeopCodeId + "|" + platform + "|" + platformId;
    }

    public static void recordShow(String eeopCodeId, String platform, String platformId) {
        AdDailyCounter.showCounts.merge(countKey(eeopCodeId, platform, platformId), 1, Integer::sum);
    }

    /**
     * Counts the click for the day. True once this source's clicks reach its platform rule's
     * singleAdSourceQty, so countShow closes the page across plays; false without a rule.
     */
    public static boolean recordClick(String eeopCodeId, String platform, String platformId) {
        int clicks = AdDailyCounter.clickCounts.merge(countKey(eeopCodeId, platform, platformId), 1, Integer::sum);
        QfqAdConfig.PlatformRuleBean rule = findPlatformRule(eeopCodeId, platform);
        return rule != null && clicks >= rule.getSingleAdSourceQty();
    }

    public static void incrementVideoCount(int type) {
        AdDailyCounter.videoCounts.merge(type, 1, Integer::sum);
    }

    public static int getVideoCount(int type) {
        Integer count = AdDailyCounter.videoCounts.get(type);
        return count == null ? 0 : count;
    }

    public static void removeInfo(QfqAdInfo info) {
        infos.remove(info);
    }

    /**
     * Whether a cached ad (may be null) of this channel and type can be shown. IronSource keeps
     * its ads inside the SDK, so it is asked directly.
     */
    public static boolean isAdReady(Object ad, String channel, int type) {
        if ("ironsource".equals(channel)) {
            if (type == 4) {
                return IronSourceRewardLoader.isAvailable();
            }
            if (type == 5) {
                return IronSourceFullScreenAdLoader.isInterstitialReady();
            }
            return false;
        }
        if (ad == null) {
            return false;
        }
        if ("max_un".equals(channel)) {
            switch (type) {
                case 0:
                    return MaxFeedLoader.hasAd(ad);
                case 3:
                    return AppLovinInteractionLoader.isNotNull(ad);
                case 4:
                    return ((MaxRewardedAd) ad).isReady();
                case 5:
                    return AppLovinFullScreenLoader.isAdReady(ad);
            }
        } else if ("topon_un".equals(channel)) {
            switch (type) {
                case 4:
                    return TopOnRewardVideoAdLoader.isVideoReady(ad);
                case 5:
                    return ((OfmInterstitial) ad).isAdReady();
            }
        }
        return true;
    }

    /**
     * The network's app id from platformConfigs, or null.
     */
    public static String getAppId(String channel) {
        QfqAdConfig.PlatformConfig config = platformConfig(channel);
        return config == null ? null : config.getAppId();
    }

    public static String getAppKey(String channel) {
        QfqAdConfig.PlatformConfig config = platformConfig(channel);
        return config == null ? null : config.getAppKey();
    }

    private static QfqAdConfig.PlatformConfig platformConfig(String channel) {
        QfqAdConfig.AdConfigModel model = model();
        if (model == null || model.getPlatformConfigs() == null) {
            return null;
        }
        for (QfqAdConfig.PlatformConfig config : model.getPlatformConfigs()) {
            if (Objects.equals(channel, config.getChannel())) {
                return config;
            }
        }
        return null;
    }
}
