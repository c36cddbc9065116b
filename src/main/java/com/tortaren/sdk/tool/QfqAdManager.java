package com.tortaren.sdk.tool;

import android.app.Activity;

import com.tortaren.sdk.tool.model.QfqAdSlot;

/**
 * Creates every ad loader. All create methods except createAdCacheLoader may return null when
 * no ad is configured for the slot.
 */
public interface QfqAdManager {

    /**
     * 创建广告缓存加载器
     * @param activity 宿主Activity
     */
    QfqAdCacheLoader createAdCacheLoader(Activity activity);

    /**
     * 创建备用开屏广告加载器
     * @param splashSlot 广告位
     * @param backupAdPlatform 备用广告平台
     * @param activity 宿主Activity
     */
    QfqSplashAdLoader createBackupSplashAdLoader(QfqAdSlot splashSlot, String backupAdPlatform, Activity activity);

    /**
     * 创建备用激励视频加载器
     * @param videoAdSlot 广告位
     * @param startAdPlatform 首先失败的广告平台
     * @param backupAdPlatform 备用广告平台
     * @param activity 宿主Activity
     */
    QfqVideoAdLoader createBackupVideoAdLoader(QfqAdSlot videoAdSlot, String startAdPlatform, String backupAdPlatform, Activity activity);

    QfqBannerAdLoader createBannerAdLoader(QfqAdSlot adSlot, Activity activity);

    QfqFeedAdLoader createFeedAdLoader(QfqAdSlot adSlot, Activity activity);

    QfqFullScreenAdLoader createFullScreenAdLoader(QfqAdSlot adSlot, Activity activity);

    /**
     * 创建icon广告加载器
     * @param channelId 互动平台编号
     */
    QfqIconAdLoader createIconAdLoader(QfqAdSlot adSlot, Activity activity, int channelId);

    QfqInteractionAdLoader createInteractionAdLoader(QfqAdSlot adSlot, Activity activity);

    QfqSplashAdLoader createSplashAdLoader(QfqAdSlot adSlot, Activity activity);

    QfqVideoAdLoader createVideoAdLoader(QfqAdSlot adSlot, Activity activity);

    /**
     * 在新页面加载并展示全屏广告
     */
    void loadFullScreenToNew(QfqAdSlot slot, Activity activity, QfqFullScreenAdLoader.FullScreenAdListener listener);

    /**
     * 在新页面加载并展示激励视频
     */
    void loadRewardVideoToNew(QfqAdSlot slot, Activity activity, QfqVideoAdLoader.VideoAdListener listener);

    /**
     * 打开激励视频
     * @param adCode 广告位code, 为空时使用默认
     * @param listener 激励视频回调
     */
    void openRewardVideo(Activity activity, String adCode, QfqRewardVideoListener listener);
}
