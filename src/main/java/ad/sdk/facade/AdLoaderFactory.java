/*
 * Picks and builds an ad loader for a slot by looking up ad info for the slot's code and
 * dispatching on the info's channel string. Most factories pass the same sequence of gates, and
 * each gate returns null: a null activity, ads switched off in the config (isAdEnabled), or info
 * that DeviceUtil.hasAdId rejects. A channel with no matching branch also returns null. Splash and
 * video requests both go through createToponSplashLoader and createVideoLoaderForInfo, so a
 * channel handled there reaches every caller of that kind. Callers must treat null as "no loader".
 */
package ad.sdk.facade;

import android.app.Activity;

import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.QfqBannerAdLoader;
import com.tortaren.sdk.tool.QfqFeedAdLoader;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.QfqInteractionAdLoader;
import com.tortaren.sdk.tool.QfqSplashAdLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.loader.AdCacheLoader;
import ad.loader.AppLovinFullScreenLoader;
import ad.loader.AppLovinInteractionLoader;
import ad.loader.BannerAdLoader;
import ad.loader.FeedAdLoader;
import ad.loader.InteractiveIconLoader;
import ad.loader.IronSourceFullScreenAdLoader;
import ad.loader.IronSourceRewardLoader;
import ad.loader.MaxBannerLoader;
import ad.loader.MaxFeedLoader;
import ad.loader.RewardVideoAdLoader;
import ad.loader.SpinIconAdLoader;
import ad.loader.StubIconAdLoader;
import ad.loader.TopOnFullScreenAdLoader;
import ad.loader.TopOnRewardVideoAdLoader;
import ad.loader.TopOnSplashAdLoader;
import ad.loader.WebIconLoader;
import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import app.init.AdSdkManager;

public class AdLoaderFactory {

    /**
     * Unlike the other factories, this one runs no activity or config check, so it builds a loader
     * even when ads are switched off.
     */
    public static QfqAdCacheLoader createCacheLoader(Activity activity) {
        return new AdCacheLoader(activity);
    }


    /**
     * The slot must be non-null because its ad code is read without a check. Only the "max_un" and
     * "topon_un" channels produce a loader, matched by exact, case-sensitive string equality.
     */
    public static QfqBannerAdLoader createBannerLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 2);
        if (DeviceUtil.hasAdId(adInfo)) {
            if (adInfo.getChannel().equals("max_un")) {
                return new MaxBannerLoader(slot, adInfo, activity);
            } else if (adInfo.getChannel().equals("topon_un")) {
                return new BannerAdLoader(slot, adInfo, activity);
            }
        }
        return null;
    }

    /**
     * The info is built from the type argument alone, not from the slot's ad code, so the slot is
     * only passed on to the loader. The four channel checks are separate ifs, and since the
     * strings differ, at most one can match.
     */
    public static QfqIconAdLoader createIconLoader(QfqAdSlot slot, Activity activity, int type) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.createInteractiveInfo(type);
        if (DeviceUtil.hasAdId(adInfo)) {
            if (adInfo.getChannel().equals("okspin")) {
                return new SpinIconAdLoader(slot, adInfo, activity);
            }
            if (adInfo.getChannel().equals("adfly")) {
                return new InteractiveIconLoader(slot, adInfo, activity);
            }
            if (adInfo.getChannel().equals("roulax")) {
                return new StubIconAdLoader(slot, adInfo, activity);
            }
            if (adInfo.getChannel().equals("cashcat")) {
                return new WebIconLoader(slot, adInfo, activity);
            }
        }
        return null;
    }

    /**
     * Info and its channel must be non-null, since getChannel is used without a check. Any channel
     * other than "topon_un" yields null. shareData is passed on unchanged: createSplashLoader
     * gives null and createCsjSplashLoader gives "csj".
     */
    public static QfqSplashAdLoader createToponSplashLoader(QfqAdInfo info, QfqAdSlot slot, String shareData, Activity activity) {
        if (info.getChannel().equals("topon_un")) {
            return new TopOnSplashAdLoader(slot, info, shareData, activity);
        }
        return null;
    }

    public static QfqSplashAdLoader createSplashLoader(QfqAdSlot slot, String tag, Activity activity) {
        if (activity == null) {
            return null;
        }
        // Only the presence of the config model is checked here, not its ad switch, so this splash
        // path can return a loader while isAdEnabled is false.
        if (AdSdkManager.getInstance().getAdConfigModel() == null) {
            return null;
        }
        // The tag narrows the info built for this position to one channel. The trailing 1 is the
        // same type value that createCsjSplashLoader passes to getAdInfo.
        QfqAdInfo adInfo = AdManager.createInfoForPositionAndChannel(slot.getAdCode(), tag, 1);
        if (DeviceUtil.hasAdId(adInfo)) {
            return createToponSplashLoader(adInfo, slot, null, activity);
        }
        return null;
    }

    public static boolean isAdEnabled() {
        // True only when a config model exists and its ad switch is nonzero. For example,
        // getAdTurn() returning 0 makes every factory that calls this return null, while 1 or -1
        // lets them proceed.
        return AdSdkManager.getInstance().getAdConfigModel() != null && AdSdkManager.getInstance().getAdConfigModel().getAdTurn() != 0;
    }

    public static QfqFeedAdLoader createFeedLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 0);
        if (DeviceUtil.hasAdId(adInfo)) {
            if (adInfo.getChannel().equals("max_un")) {
                return new MaxFeedLoader(slot, adInfo, activity);
            } else if (adInfo.getChannel().equals("topon_un")) {
                return new FeedAdLoader(slot, adInfo, activity);
            }
        }
        return null;
    }

    /**
     * Shared by createVideoLoader and createVideoLoaderByPlacement. It repeats the hasAdId check,
     * so a caller passing info directly also gets null for info that check rejects. Three channels
     * map to reward loaders, and "max_un" maps to RewardVideoAdLoader.
     */
    public static QfqVideoAdLoader createVideoLoaderForInfo(QfqAdInfo info, QfqAdSlot slot, String shareData, Activity activity) {
        if (DeviceUtil.hasAdId(info)) {
            if (info.getChannel().equals("max_un")) {
                return new RewardVideoAdLoader(slot, info, shareData, activity);
            } else if (info.getChannel().equals("topon_un")) {
                return new TopOnRewardVideoAdLoader(slot, info, shareData, activity);
            } else if (info.getChannel().equals("ironsource")) {
                return new IronSourceRewardLoader(slot, info, shareData, activity);
            }
        }
        return null;
    }

    public static QfqVideoAdLoader createVideoLoaderByPlacement(QfqAdSlot slot, String tag, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        // An empty tag returns null before any info is built, so placement-based video requests
        // need an explicit channel tag.
        if (DeviceUtil.isEmpty(tag)) {
            return null;
        }
        // Uses the same type value 4 as createVideoLoader, but the info is narrowed to the given
        // tag's channel.
        QfqAdInfo adInfo = AdManager.createInfoForPositionAndChannel(slot.getAdCode(), tag, 4);
        if (DeviceUtil.hasAdId(adInfo)) {
            return createVideoLoaderForInfo(adInfo, slot, null, activity);
        }
        return null;
    }

    public static QfqFullScreenAdLoader createFullScreenLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 5);
        // Starts as null so that rejected info or an unmatched channel falls through to the single
        // return. Fullscreen loaders always receive null shareData.
        QfqFullScreenAdLoader qfqFullScreenAdLoader = null;
        if (DeviceUtil.hasAdId(adInfo)) {
            if (adInfo.getChannel().equals("max_un")) {
                qfqFullScreenAdLoader = new AppLovinFullScreenLoader(slot, adInfo, null, activity);
            } else if (adInfo.getChannel().equals("topon_un")) {
                qfqFullScreenAdLoader = new TopOnFullScreenAdLoader(slot, adInfo, null, activity);
            } else if (adInfo.getChannel().equals("ironsource")) {
                qfqFullScreenAdLoader = new IronSourceFullScreenAdLoader(slot, adInfo, null, activity);
            }
        }
        return qfqFullScreenAdLoader;
    }


    /**
     * Only the "max_un" channel is supported; info for any other channel yields null even when
     * hasAdId accepts it.
     */
    public static QfqInteractionAdLoader createInteractionLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 3);
        if (DeviceUtil.hasAdId(adInfo)) {
            if (adInfo.getChannel().equals("max_un")) {
                return new AppLovinInteractionLoader(slot, adInfo, null, activity);
            }
        }
        return null;
    }


    public static QfqSplashAdLoader createCsjSplashLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 1);
        if (DeviceUtil.hasAdId(adInfo)) {
            // Follows the same route as createSplashLoader, except that the ad switch is checked,
            // the info comes from getAdInfo with the slot's code, and "csj" is passed as
            // shareData.
            return createToponSplashLoader(adInfo, slot, "csj", activity);
        }
        return null;
    }

    public static QfqVideoAdLoader createVideoLoader(QfqAdSlot slot, Activity activity) {
        if (activity == null) {
            return null;
        }
        if (!isAdEnabled()) {
            return null;
        }
        // Looks up info by the slot's code alone, with no channel tag, then dispatches through
        // createVideoLoaderForInfo.
        QfqAdInfo adInfo = AdManager.getAdInfo(slot.getAdCode(), 4);
        if (DeviceUtil.hasAdId(adInfo)) {
            return createVideoLoaderForInfo(adInfo, slot, null, activity);
        }
        return null;
    }

}
