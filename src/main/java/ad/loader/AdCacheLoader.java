/*
 * Serves the host SDK's ad-cache interface by checking for and filling cached ads. A tag and type
 * resolve to a QfqAdInfo through AdManager. Readiness is then read from AdCache by channel, type
 * and ad id. A cache request builds a loader for the info's channel, asks it to preload and
 * forwards the result to the listener.
 */
package ad.loader;

import android.app.Activity;

import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import ad.sdk.facade.AdLoaderFactory;
import app.callback.ActionCallback;

/**
 * Preloads reward videos (type 4) and full-screen ads (type 5) into AdCache and tells whether one
 * is ready. An empty tag means the default unit of the type; any other tag names a platform entry
 * of the config, as createVideoLoaderByPlacement does.
 */
public class AdCacheLoader implements QfqAdCacheLoader {

    private final Activity activity;

    public AdCacheLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isCacheVideo(String tag) {
        return isCached(tag, 4);
    }

    @Override
    public boolean isCacheFullscreen(String tag) {
        return isCached(tag, 5);
    }

    @Override
    public void cacheVideo(String tag, CacheLoadListener listener) {
        cache(tag, 4, listener);
    }

    @Override
    public void cacheFullscreen(String tag, CacheLoadListener listener) {
        cache(tag, 5, listener);
    }

    private static QfqAdInfo findInfo(String tag, int type) {
        // An empty tag takes the first platform of the type's first position; any other tag takes
        // the first platform whose tag or channel equals it, or null when none matches.
        return DeviceUtil.isEmpty(tag) ? AdManager.getAdInfo(null, type) : AdManager.createInfoForPositionAndChannel(null, tag, type);
    }

    private static boolean isCached(String tag, int type) {
        QfqAdInfo info = findInfo(tag, type);
        return DeviceUtil.hasAdId(info) && AdCache.hasValidAd(info.getChannel(), type, info.getAdId());
    }

    private void cache(String tag, int type, final CacheLoadListener listener) {
        // With ads disabled, info stays null, so no loader is built and the request fails below.
        QfqAdInfo info = AdLoaderFactory.isAdEnabled() ? findInfo(tag, type) : null;
        Object loader = null;
        if (DeviceUtil.hasAdId(info) && activity != null) {
            QfqAdSlot slot = new QfqAdSlot.Builder().build();
            // Reward videos go through the factory for any channel; full-screen loaders exist only
            // for max_un, topon_un and ironsource, so any other channel leaves loader null.
            if (type == 4) {
                loader = AdLoaderFactory.createVideoLoaderForInfo(info, slot, null, activity);
            } else if (info.getChannel().equals("max_un")) {
                loader = new AppLovinFullScreenLoader(slot, info, null, activity);
            } else if (info.getChannel().equals("topon_un")) {
                loader = new TopOnFullScreenAdLoader(slot, info, null, activity);
            } else if (info.getChannel().equals("ironsource")) {
                loader = new IronSourceFullScreenAdLoader(slot, info, null, activity);
            }
        }
        // instanceof is also false for null, so this one check covers disabled ads, a missing info
        // or activity, an unknown channel and a loader that cannot preload. listener must not be
        // null.
        if (!(loader instanceof QfqAdCacheAbleLoader)) {
            listener.onError(-1, "no ad for tag:" + tag);
            return;
        }
        ((QfqAdCacheAbleLoader) loader).preloadAd(new ActionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}
