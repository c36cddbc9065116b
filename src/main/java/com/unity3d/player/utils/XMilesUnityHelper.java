/*
 * Connects a Unity game to native Android features and to an ad and analytics SDK through static
 * methods, and most of them answer Unity by sending messages to the "SDKGaming" object. Ad play
 * and preload requests switch to the UI thread of UnityPlayer.currentActivity and check
 * UnityPlayerApplication.IsSdkInit. They then ask the SDK's cache loader whether an ad is ready: a
 * cached ad is shown and its listener reports show, close or failure, and close, failure and an
 * empty cache all call preLoadAd so that a later request can find a cached ad. Two static flags
 * make the first preload of each ad kind run two tagged cache steps in a row. The other helpers
 * cover the clipboard, a stored device id, store links, the locale, VPN and proxy checks, email,
 * vibration and audit status refresh.
 */
package com.unity3d.player.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.safedk.android.utils.Logger;
import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.ex.QfqChangBaiUtils;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class XMilesUnityHelper {
    /**
     * Stays true until the first interstitial preload finishes both of its tagged cache steps.
     * While it is true, preLoadAd passes "preload_max_inter" and then, on success, makes a second
     * call with "preload_topon_inter". A failure in either step leaves it true, so the next
     * preload runs the two-step path again.
     */
    static boolean IsFirstPreLoadInterAd = true;
    /**
     * Does the same job as IsFirstPreLoadInterAd for reward video preloads, with the
     * "preload_max_rv" and "preload_topon_rv" tags.
     */
    static boolean IsFirstPreLoadRvAd = true;
    public static final String MARKET_PACKAGE = "com.android.vending";
    /**
     * openGP opens this store link. The field is public and mutable, so a caller can change the
     * target before calling openGP.
     */
    public static String UrlHead = "market://details?id=com.example.game";
    /**
     * Controls all LogHelper output. Call sites also test it first, so log strings are not built
     * when logging is off.
     */
    public static boolean LOG_ENABLE = false;
    public static String TAG = "XMilesUnityHelper";
    /**
     * Used as the game object name in every preLoadAd callback, so Unity receives messages such as
     * "preLoadAd|success" instead of a name chosen by the caller.
     */
    private static String preAd = "preLoadAd";
    /**
     * This form lets the caller pick the log tag; the one-argument form below always uses the
     * static TAG.
     */
    private static void LogHelper(String TAG, String message) {
        if (LOG_ENABLE)
            Log.i(TAG, message);
    }

    private static void LogHelper(String message) {
        if (LOG_ENABLE)
            Log.i(TAG, message);
    }

    /**
     * Replaces the system's primary clip with plain text under the fixed label "Label".
     */
    public static void copyToClipBoard(Context context, String copy) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", copy);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns QfqInnerEventUtil.getExtData as it is, without parsing it.
     */
    public static String getAbConfig() {
        return QfqInnerEventUtil.getExtData();
    }

    /**
     * Returns the id stored under "gameAndroidId" in the private "Config" preferences. On the
     * first call it stores the system ANDROID_ID, or a random 13-character id when the system
     * returns null. Later calls then return the stored value even if the system id changes.
     */
    public static String getAndroidId(Context context) {
        // 获取本地存储的ID
        SharedPreferences preferences = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
        String id = preferences.getString("gameAndroidId", "");
        if (id.isEmpty()) {
            // 本地没有ID，通过API获取SSAID
            String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty but non-null ssaid is still stored. The cache check uses isEmpty, so the
            // next call reads the setting again.
            if (ssaid == null) {
                StringBuffer buffer = new StringBuffer();
                // For each of the 13 characters, a random value from 0 to 3 is drawn. If it is
                // even, the character is a lowercase letter (97 is 'a', plus 0 to 25); if it is
                // odd, it is a digit from 0 to 9. For example, a draw of 2 gives a letter and a
                // draw of 3 gives a digit.
                for (int i = 0; i < 13; i++)
                    buffer.append(((int)(Math.random() * 4)) % 2 == 0 ? (char)((int)(Math.random() * 26) + 97) + "" : (int)(Math.random() * 10) + "");
                // 保存到本地
                preferences.edit().putString("gameAndroidId", buffer.toString()).apply();
                return buffer.toString();
            } else {
                // 保存到本地
                preferences.edit().putString("gameAndroidId", ssaid).apply();
                return ssaid;
            }
        } else {
            return id;
        }
    }

    /**
     * Reads the label from the package's ApplicationInfo. If the lookup throws, it prints the
     * stack trace and returns null, so callers must handle null.
     */
    public static String getApplicationName(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the SDK's current turn value without refreshing it; refreshAuditStatus is the method
     * that asks for a refresh.
     */
    public static int getAuditStatus() {
        return QfqInnerEventUtil.getTurn();
    }

    /**
     * Builds a VIEW intent tied to the store package, so only that app can open the link. From an
     * Activity, the store opens as its own document and is not kept in history. From any other
     * context, NEW_TASK is needed to start an activity, and on API 11 and later CLEAR_TASK also
     * clears that task first.
     */
    public static Intent getGPIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(MARKET_PACKAGE);
        if (context instanceof Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Sends the default locale to Unity with underscores replaced by hyphens; for example, en_US
     * becomes en-US.
     */
    public static void getLanguagesAndCountry(String gameObjectName) {
        unityCallBack(gameObjectName, Locale.getDefault().toString().replace('_', '-'));
    }

    /**
     * Returns true when any interface named tun0 or ppp0 is up and has at least one address. Other
     * interface names are not matched. Any Throwable, and also a null interface list, gives false.
     */
    public static boolean isVpnConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces != null) {
                    List<NetworkInterface> niList = Collections.list(networkInterfaces);
                    for (NetworkInterface networkInterface : niList) {
                        if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0 && ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())))
                            return true;
                    }
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Counts as a proxy only when both a host and a port are set. It does not check which network
     * type is active.
     */
    public static boolean isWifiProxy(Context context) {
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;

        // On API 14 and later it reads the http.proxyHost and http.proxyPort system properties and
        // treats a missing port as -1, the same value the final test rejects. Older versions ask
        // android.net.Proxy instead.
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        // 仅在代理地址和端口都不为空的情况下,才认为连接上了代理
        return (!(TextUtils.isEmpty(proxyAddress) || (proxyPort == -1)));
    }

    /**
     * Opens UrlHead in the store app. The intent names one package, so startActivity throws
     * ActivityNotFoundException on a device without that app.
     */
    public static void openGP(Context context) {
        safeStartActivity(context, getGPIntent(context, UrlHead));
    }

    /**
     * 播放接口
     * @param activity 必须传播放的Activity
     * @param topActName 拉起窗口顶层Activity name
     * @param adName 拉起广告类型对应的广告位id
     * @param von 预留参数
     * @param gameObjectName Unity回调显示广告的 从属GameObject
     */
    public static void playAd(final Activity activity, final String topActName, final String adName, final String von, final String gameObjectName) {
        // Runs on the UI thread of UnityPlayer.currentActivity rather than the activity passed in,
        // and the rest of the ad flow also uses currentActivity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LOG_ENABLE)
                    LogHelper(TAG, " playAd " + UnityPlayer.currentActivity);
                // If the SDK is not ready, Unity gets loadFail and no preload is started.
                if (!UnityPlayerApplication.IsSdkInit()) {
                    unityCallBack(gameObjectName, AdEvent.loadFail.toString());
                    if (LOG_ENABLE)
                        LogHelper("广告SDK初始化失败");
                    return;
                }
                // The reward path runs only for an exact match with "qfq_reward_ad". Every other
                // name, unknown ones included, goes to the fullscreen path.
                if (adName.equals(AdType.qfq_reward_ad.toString())) {
                    playRewardAd(activity, topActName, adName, von, gameObjectName);
                } else
                    playFullscreenAd(activity, topActName, adName, von, gameObjectName);
            }
        });
    }

    /**
     * Unlike playAd, this method does not switch to the UI thread or check SDK init.
     */
    public static void playFullscreenAd(final Activity activity, final String topActName, final String adName, final String von, final String gameObjectName) {
        // The slot holds the ad code and a fixed accepted size of 1080x1920, the same as the
        // reward path.
        QfqAdSlot qfqAdSlot = new QfqAdSlot.Builder()
                .adCode(adName)
                .adViewAcceptedSize(1080, 1920)
                .build();
        if (LOG_ENABLE)
            LogHelper("播放插屏广告 " + UnityPlayer.currentActivity);
        // A new cache loader is created on each call, and only its answer to the cache question is
        // used.
        if (QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).isCacheFullscreen("")) {
            if (LOG_ENABLE)
                LogHelper("插屏广告有缓存 " + UnityPlayer.currentActivity);
            QfqFullScreenAdLoader qfqFullScreenAdLoader = QfqAdSdk.getAdManager().createFullScreenAdLoader(qfqAdSlot, UnityPlayer.currentActivity);
            if (qfqFullScreenAdLoader == null) {
                unityCallBack(gameObjectName, AdEvent.loadFail.toString());
                if (LOG_ENABLE)
                    LogHelper("插屏广告初始化失败");
                return;
            }
            // Unity gets loadShow when the ad shows, close when it closes and willShowFail on an
            // error. Close and error both preload the same adName for the next request. Clicks and
            // skips send nothing.
            qfqFullScreenAdLoader.loadFullScreenAd(new QfqFullScreenAdLoader.FullScreenAdListener() {
                @Override
                public void onAdShow() {
                    unityCallBack(gameObjectName, AdEvent.loadShow.toString());
                    if (LOG_ENABLE)
                        LogHelper("插屏广告播放成功");
                }

                @Override
                public void onAdVideoBarClick() {
                }

                @Override
                public void onAdClose(String adId) {
                    unityCallBack(gameObjectName, AdEvent.close.toString());
                    preLoadAd(UnityPlayer.currentActivity, adName);
                    if (LOG_ENABLE)
                        LogHelper("插屏广告播放关闭");
                }

                @Override
                public void onSkippedVideo() {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    unityCallBack(gameObjectName, AdEvent.willShowFail.toString());
                    preLoadAd(UnityPlayer.currentActivity, adName);
                    if (LOG_ENABLE)
                        LogHelper("插屏广告播放失败errorMsg:" + errorMsg);
                }
            });
        } else {
            // When nothing is cached, it reports loadFail at once and starts a preload instead of
            // waiting for an ad to load.
            if (LOG_ENABLE)
                LogHelper("插屏广告没缓存");
            unityCallBack(gameObjectName, AdEvent.loadFail.toString());
            preLoadAd(UnityPlayer.currentActivity, adName);
            if (LOG_ENABLE)
                LogHelper("插屏广告播放失败");
        }
    }

    /**
     * Creates the video loader first, so if that fails Unity gets loadFail and a preload starts
     * before any cache check. If no reward video is cached, it tries a cached fullscreen ad as a
     * substitute and reports it as extraAdShow. Only when no substitute is cached, or the
     * substitute's loader is null, does it go on to call loadVideoAd anyway.
     */
    private static void playRewardAd(final Activity activity, final String topActName, final String adName, final String von, final String gameObjectName) {
        QfqAdSlot qfqAdSlot = new QfqAdSlot.Builder()
                .adCode(adName)
                .adViewAcceptedSize(1080, 1920)
                .build();
        QfqVideoAdLoader qfqVideoAdLoader = QfqAdSdk.getAdManager().createVideoAdLoader(qfqAdSlot, UnityPlayer.currentActivity);
        if (qfqVideoAdLoader == null) {
            unityCallBack(gameObjectName, AdEvent.loadFail.toString());
            preLoadAd(UnityPlayer.currentActivity, adName);
            if (LOG_ENABLE)
                LogHelper("激励广告初始化失败");
            return;
        }

        if (!QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).isCacheVideo("")) {
            if (LOG_ENABLE)
                LogHelper("激励广告没缓存");
            if (QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).isCacheFullscreen("")) {
                if (LOG_ENABLE)
                    LogHelper("插屏广告有缓存");
                // The substitute uses the reward slot, so its adCode is the reward ad name.
                QfqFullScreenAdLoader qfqFullScreenAdLoader = QfqAdSdk.getAdManager().createFullScreenAdLoader(qfqAdSlot, UnityPlayer.currentActivity);
                if (qfqFullScreenAdLoader != null) {
                    qfqFullScreenAdLoader.loadFullScreenAd(new QfqFullScreenAdLoader.FullScreenAdListener() {
                        @Override
                        public void onAdShow() {
                            if (LOG_ENABLE)
                                LogHelper("插屏广告替补播放");
                            // Starts a reward preload as soon as the substitute shows, so the next
                            // reward request can play a real video.
                            unityCallBack(gameObjectName, AdEvent.extraAdShow.toString());
                            preLoadAd(UnityPlayer.currentActivity, adName);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose(String adId) {
                            unityCallBack(gameObjectName, AdEvent.close.toString());
                            // On close only the interstitial cache is refilled, because the reward
                            // preload was already started in onAdShow.
                            preLoadAd(UnityPlayer.currentActivity, AdType.qfq_inter_ad.toString());
                        }

                        @Override
                        public void onSkippedVideo() {
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            unityCallBack(gameObjectName, AdEvent.willShowFail.toString());
                            preLoadAd(UnityPlayer.currentActivity, AdType.qfq_inter_ad.toString());
                            // An error can arrive before onAdShow has run, so both caches are
                            // refilled here.
                            preLoadAd(UnityPlayer.currentActivity, adName);
                            if (LOG_ENABLE)
                                LogHelper("插屏广告替补播放失败errorCode:" + errorCode + " errorMsg:" + errorMsg);
                        }
                    });
                    // Returning here stops the reward loader from running while the substitute is
                    // on screen.
                    return;
                }
            }
            if (LOG_ENABLE)
                LogHelper("插屏广告没缓存");
        }
        if (LOG_ENABLE)
            LogHelper("播放激励广告");
        // Reached when a reward video is cached or when no substitute could start. Unity hears
        // only show, close and error; reward verification, skips, clicks and download events send
        // nothing.
        qfqVideoAdLoader.loadVideoAd(new QfqVideoAdLoader.VideoAdListener() {
            @Override
            public void onAdShow() {
                unityCallBack(gameObjectName, AdEvent.loadShow.toString());
                if (LOG_ENABLE)
                    LogHelper("激励广告播放成功");
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose(String extra) {
                unityCallBack(gameObjectName, AdEvent.close.toString());
                preLoadAd(UnityPlayer.currentActivity, adName);
                if (LOG_ENABLE)
                    LogHelper("激励广告播放关闭");
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardVerify() {
            }

            @Override
            public void onError(int errorCode, String errorMsg, String errChannel, String backupChannel) {
                unityCallBack(gameObjectName, AdEvent.willShowFail.toString());
                preLoadAd(UnityPlayer.currentActivity, adName);
                if (LOG_ENABLE)
                    LogHelper("激励广告播放失败errorMsg:" + errorMsg + " errChannel:" + errChannel + " backupChannel:" + backupChannel);
            }

            @Override
            public void onInstalled() {
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onDownloadFailed(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 预加载广告
     *
     * @param activity
     * @param adName 拉起广告类型对应的广告位id
     */
    public static void preLoadAd(final Activity activity, final String adName) {
        // Preload results always go to the preAd name and not to an object chosen by the caller.
        // The reward name caches a video, and every other name caches a fullscreen ad.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports initfail and caches nothing while the SDK is not ready.
                if (!UnityPlayerApplication.IsSdkInit()) {
                    unityCallBack(preAd, CallbackStatus.initfail.toString());
                    return;
                }
                if (adName.equals(AdType.qfq_reward_ad.toString())) {
                    if (LOG_ENABLE)
                        LogHelper("预加载激励视频");
                    // On the first run, the tagged call is followed on success by a second tagged
                    // cacheVideo. Only when both succeed is the flag cleared and success reported;
                    // a failure in either step reports fail. Later runs make one call with an
                    // empty tag, and that call alone decides the result.
                    QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).cacheVideo(IsFirstPreLoadRvAd ? "preload_max_rv" : "", new QfqAdCacheLoader.CacheLoadListener() {
                        @Override
                        public void onSuccess() {
                            // The flag is read when the callback fires. Two preloads that start
                            // before the first run finishes both see true, and both run the
                            // two-step path.
                            if (IsFirstPreLoadRvAd) {
                                QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).cacheVideo("preload_topon_rv", new QfqAdCacheLoader.CacheLoadListener() {
                                    @Override
                                    public void onSuccess() {
                                        IsFirstPreLoadRvAd = false;
                                        unityCallBack(preAd, CallbackStatus.success.toString());
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        unityCallBack(preAd, CallbackStatus.fail.toString());
                                    }
                                });
                            } else
                                unityCallBack(preAd, CallbackStatus.success.toString());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            unityCallBack(preAd, CallbackStatus.fail.toString());
                        }
                    });
                } else {
                    if (LOG_ENABLE)
                        LogHelper("预加载插屏视频");
                    // Follows the same two-step first run as the video branch, using the inter
                    // tags and IsFirstPreLoadInterAd.
                    QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).cacheFullscreen(IsFirstPreLoadInterAd ? "preload_max_inter" : "", new QfqAdCacheLoader.CacheLoadListener() {
                        @Override
                        public void onSuccess() {
                            if (IsFirstPreLoadInterAd) {
                                QfqAdSdk.getAdManager().createAdCacheLoader(UnityPlayer.currentActivity).cacheFullscreen("preload_topon_inter", new QfqAdCacheLoader.CacheLoadListener() {
                                    @Override
                                    public void onSuccess() {
                                        IsFirstPreLoadInterAd = false;
                                        unityCallBack(preAd, CallbackStatus.success.toString());
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        unityCallBack(preAd, CallbackStatus.fail.toString());
                                    }
                                });
                            } else
                                unityCallBack(preAd, CallbackStatus.success.toString());
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            unityCallBack(preAd, CallbackStatus.fail.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * First sends the current turn to Unity's OnSdkAuditCallBack, as a decimal string such as "0".
     * Only when turn is 0 does it ask the SDK to refresh attribution. Around that wait it sends
     * "start", then "success" or "fail", under the name "refreshAuditStatus".
     */
    public static int refreshAuditStatus() {
        int turn = QfqInnerEventUtil.getTurn();
        if (LOG_ENABLE)
            LogHelper("getTurn()=" + turn);
        UnityPlayer.UnitySendMessage("SDKGaming", "OnSdkAuditCallBack", String.format("%s", turn));
        if (turn == 0) {
            unityCallBack("refreshAuditStatus", "start");
            QfqInnerEventUtil.refreshAttribution(new QfqInnerEventUtil.RefreshAttributionListener() {
                @Override
                public void onSuccess() {
                    if (LOG_ENABLE)
                        LogHelper("onsuccess getTurn()=" + QfqInnerEventUtil.getTurn());
                    unityCallBack("refreshAuditStatus", "success");
                }

                @Override
                public void onError(String error) {
                    if (LOG_ENABLE)
                        LogHelper("onError =" + error);
                    unityCallBack("refreshAuditStatus", "fail");
                }
            });
        }

        // This value is read right after the refresh is requested, not after it finishes. A caller
        // that needs the refreshed turn should wait for the "success" callback and then call
        // getAuditStatus.
        return getAuditStatus();
    }

    /**
     * 数据上报, 神策
     *
     * @param activity      必须传播放视频的Activity
     * @param eventName 事件名
     * @param json      对应自定义属性json字符串
     * @param gameObjectName
     */
    public static void reportEvent(final Activity activity, final String eventName, final String json, final String gameObjectName) {
        // Parses json into a JSONObject and tracks it under eventName on the UI thread. Unity gets
        // "1" after tracking, or "0" when json is not a valid JSON object.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    QfqSensorsUtil.track(eventName, jsonObject);
                    unityCallBack(gameObjectName, "1");
                } catch (JSONException e) {
                    unityCallBack(gameObjectName, "0");
                }
            }
        });
    }

    /**
     * @param activity      必须传播放视频的Activity
     * @param eventName 唯一标识
     * @param json      整数参数
     * @param gameObjectName
     */
    public static void reportEventCB(final Activity activity, final String eventName, final String json, final String gameObjectName) {
        // Both strings must hold decimal integers such as "12" and "3", because each is parsed
        // with Integer.parseInt. A non-numeric value throws NumberFormatException on the UI thread
        // before any callback, so Unity gets "1" only after the track call returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QfqChangBaiUtils.adJustTrack(Integer.parseInt(eventName), Integer.parseInt(json));
                unityCallBack(gameObjectName, "1");
            }
        });
    }

    /**
     * Rejects an address without '@' before building any intent. Otherwise it opens a mailto
     * SENDTO intent with the subject and body as extras. True means startActivity returned; false
     * means it threw, for example when no app handles mailto.
     */
    public static boolean sendEmail(Context context, String toEmail, String subject, String content) {
        if (!toEmail.contains("@")) {
            if (LOG_ENABLE)
                LogHelper("拉起失败，地址没有包含" + toEmail);
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + toEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            safeStartActivity(context, intent);
            if (LOG_ENABLE)
                LogHelper("拉起成功");
            return true;
        } catch (Exception e) {
            if (LOG_ENABLE)
                LogHelper("拉起失败：" + e.getMessage());
            return false;
        }
    }

    public static void initApplovinMax(Context context) {
    }
    public static void sdkInit(String appName, String gameObjectName) {
    }
    /**
     * Cancels any current vibration, then plays a single waveform: 200 ms off, then msec ms on. A
     * repeat index of -1 means it plays once. API 26 and later use VibrationEffect; older versions
     * use the pattern overload.
     */
    public static void startVibrate(Context context, long msec) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        long[] pattern = {200, msec};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern,-1));
        else
            vibrator.vibrate(pattern, -1);
    }
    public static void showMediationDebugger(Context context) {
    }

    // Logs the call through SafeDK and starts the activity if an intent is given
    public static void safeStartActivity(Context context, Intent intent) {
        // The log line is written before the null check, so a call with a null intent is still
        // logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Every callback goes to the SDKCallBack method of the SDKGaming object as "name|message", for
     * example "preLoadAd|success". A name that contains '|' would make the split on the Unity side
     * ambiguous.
     */
    private static void unityCallBack(String gameObjectName, String message) {
        UnityPlayer.UnitySendMessage("SDKGaming", "SDKCallBack", String.format("%s|%s", gameObjectName, message));
    }
    /**
     * Constant names are the values compared and sent, because toString returns the name. Renaming
     * a constant changes which adName matches and what Unity receives.
     */
    private enum AdType {
        qfq_inter_ad,
        qfq_reward_ad
    }

    /**
     * Sent after the '|' in every preLoadAd callback.
     */
    private enum CallbackStatus {
        initfail,
        fail,
        success
    }

    /**
     * Sent after the '|' in the callbacks from the play methods.
     */
    private enum AdEvent {
        loadShow,
        loadFail,
        close,
        click,
        willShow,
        willShowFail,
        playFinish,
        rewardFinish,
        extraAdShow
    }
}
