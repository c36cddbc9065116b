/*
 * Implements the SDK's ad-manager interface by forwarding each loader request to AdLoaderFactory.
 * Backup slots are marked with param 1, and backup video slots also record the first platform as
 * error channel, which AdLoaderBase.reportEvent adds to show events. The "ToNew" full-screen and
 * reward loads go through QfqAdLoadActivity. openRewardVideo builds its own slot and maps the
 * detailed video callbacks onto the simpler reward-video listener.
 */
package ad.loader;

import android.app.Activity;

import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.QfqAdManager;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqBannerAdLoader;
import com.tortaren.sdk.tool.QfqFeedAdLoader;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.QfqInteractionAdLoader;
import com.tortaren.sdk.tool.QfqRewardVideoListener;
import com.tortaren.sdk.tool.QfqSplashAdLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.activity.QfqAdLoadActivity;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.manager.DeviceUtil;
import ad.sdk.facade.AdLoaderFactory;
import app.init.AdSdkManager;

public class AdManagerImpl implements QfqAdManager {

    @Override
    public QfqAdCacheLoader createAdCacheLoader(Activity activity) {
        return AdLoaderFactory.createCacheLoader(activity);
    }

    @Override
    public QfqSplashAdLoader createBackupSplashAdLoader(QfqAdSlot splashSlot, String backupAdPlatform, Activity activity) {
        // The slot object is changed in place, so the caller's slot also carries param 1
        // afterwards.
        splashSlot.setParam(1);
        return AdLoaderFactory.createSplashLoader(splashSlot, backupAdPlatform, activity);
    }

    @Override
    public QfqVideoAdLoader createBackupVideoAdLoader(QfqAdSlot videoAdSlot, String startAdPlatform, String backupAdPlatform, Activity activity) {
        videoAdSlot.setParam(1);
        // Show events from this loader then report "1," followed by startAdPlatform.
        videoAdSlot.setErrChannel(startAdPlatform);
        return AdLoaderFactory.createVideoLoaderByPlacement(videoAdSlot, backupAdPlatform, activity);
    }

    @Override
    public QfqBannerAdLoader createBannerAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createBannerLoader(adSlot, activity);
    }

    @Override
    public QfqFeedAdLoader createFeedAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createFeedLoader(adSlot, activity);
    }

    @Override
    public QfqFullScreenAdLoader createFullScreenAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createFullScreenLoader(adSlot, activity);
    }

    @Override
    public QfqIconAdLoader createIconAdLoader(QfqAdSlot adSlot, Activity activity, int channelId) {
        return AdLoaderFactory.createIconLoader(adSlot, activity, channelId);
    }

    @Override
    public QfqInteractionAdLoader createInteractionAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createInteractionLoader(adSlot, activity);
    }

    @Override
    public QfqSplashAdLoader createSplashAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createCsjSplashLoader(adSlot, activity);
    }

    @Override
    public QfqVideoAdLoader createVideoAdLoader(QfqAdSlot adSlot, Activity activity) {
        return AdLoaderFactory.createVideoLoader(adSlot, activity);
    }

    @Override
    public void loadFullScreenToNew(QfqAdSlot slot, Activity activity, QfqFullScreenAdLoader.FullScreenAdListener listener) {
        QfqAdLoadActivity.loadFullScreenAd(activity, slot, listener);
    }

    @Override
    public void loadRewardVideoToNew(QfqAdSlot slot, Activity activity, QfqVideoAdLoader.VideoAdListener listener) {
        QfqAdLoadActivity.loadRewardAd(activity, slot, listener);
    }

    @Override
    public void openRewardVideo(Activity activity, String adCode, QfqRewardVideoListener listener) {
        // An empty ad code is passed on as null, not as an empty string.
        String code = adCode;
        if (DeviceUtil.isEmpty(adCode)){
            code = null;
        }
        String userId = AdSdkManager.getInstance().getDeviceId();
        if (DeviceUtil.isEmpty(userId)){
            // A fixed placeholder id is used when no device id is available.
            userId = "userId123";
        }
        QfqAdSlot adSlot = new QfqAdSlot.Builder().adCode(code)
                .adViewAcceptedSize(1080, 1920)
                .userId(userId)
                .build();
        // Goes through the manager registered with QfqAdSdk, which is not necessarily this
        // instance.
        QfqVideoAdLoader adLoader = QfqAdSdk.getAdManager().createVideoAdLoader(adSlot, activity);
        adLoader.loadVideoAd(new QfqVideoAdLoader.VideoAdListener() {
            @Override
            public void onAdClose(String sid) {
                listener.onVideoClose();
            }

            @Override
            public void onError(int code, String message, String placementId, String sid) {
                listener.onVideoError();
            }

            @Override
            public void onDownloadFinished() {

            }

            @Override
            public void onInstalled() {

            }

            @Override
            public void onDownloadFailed(int code, String msg) {

            }

            @Override
            public void onAdShow() {
                listener.onVideoShow();
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onSkippedVideo() {
                listener.onVideoClose();
            }

            @Override
            public void onRewardVerify() {

            }
        });
    }
}
