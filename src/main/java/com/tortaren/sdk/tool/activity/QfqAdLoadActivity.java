/*
 * Launches a full-screen or reward ad in its own activity. The static launchers store the slot and
 * one listener, then start the activity. onCreate takes and clears them, creates the matching
 * loader from QfqAdSdk.getAdManager() and wraps the caller's listener. The wrapper forwards each
 * callback unchanged and finishes the activity only on close or error, so show, click, skip,
 * reward and download events leave it open.
 */
package com.tortaren.sdk.tool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.model.QfqAdSlot;

/**
 * Activity that hosts one full-screen or reward ad: it loads and shows the ad with itself as the
 * loader's activity, relays every callback and finishes on close or error. Slot and listener are
 * handed over in-process through static fields, read once in onCreate.
 */
public class QfqAdLoadActivity extends Activity {

    /**
     * These fields form one shared hand-off slot: a second launch before onCreate runs overwrites
     * them, so the first caller's listener never hears back.
     */
    private static QfqAdSlot pendingSlot;
    private static QfqFullScreenAdLoader.FullScreenAdListener pendingFullScreenListener;
    private static QfqVideoAdLoader.VideoAdListener pendingVideoListener;

    public static void loadFullScreenAd(Activity activity, QfqAdSlot slot, QfqFullScreenAdLoader.FullScreenAdListener listener) {
        pendingSlot = slot;
        pendingFullScreenListener = listener;
        // Cleared so a listener left from an earlier full-screen launch cannot win the
        // full-screen-first check in onCreate.
        pendingVideoListener = null;
        activity.startActivity(new Intent(activity, QfqAdLoadActivity.class));
    }

    /**
     * Mirror of loadFullScreenAd, except that the full-screen listener is cleared instead.
     */
    public static void loadRewardAd(Activity activity, QfqAdSlot slot, QfqVideoAdLoader.VideoAdListener listener) {
        pendingSlot = slot;
        pendingFullScreenListener = null;
        pendingVideoListener = listener;
        activity.startActivity(new Intent(activity, QfqAdLoadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QfqAdSlot slot = pendingSlot;
        QfqFullScreenAdLoader.FullScreenAdListener fullScreenListener = pendingFullScreenListener;
        QfqVideoAdLoader.VideoAdListener videoListener = pendingVideoListener;
        // Cleared before loading so the statics do not keep the listener alive, and a later
        // recreated instance finds nothing and finishes.
        pendingSlot = null;
        pendingFullScreenListener = null;
        pendingVideoListener = null;
        // Full-screen wins when both are set, though the launchers only ever set one.
        if (fullScreenListener != null) {
            loadFullScreen(slot, fullScreenListener);
        } else if (videoListener != null) {
            loadVideo(slot, videoListener);
        } else {
            // Nothing was handed over, for example when the system recreates this activity.
            finish();
        }
    }

    private void loadFullScreen(QfqAdSlot slot, final QfqFullScreenAdLoader.FullScreenAdListener listener) {
        // This activity, not the caller, is passed as the host, so the ad is shown over it.
        QfqFullScreenAdLoader loader = QfqAdSdk.getAdManager().createFullScreenAdLoader(slot, this);
        if (loader == null) {
            // Code -1 marks a missing loader; it is reported before finishing so the caller is
            // never left waiting.
            listener.onError(-1, "full screen ad loader is null");
            finish();
            return;
        }
        loader.loadFullScreenAd(new QfqFullScreenAdLoader.FullScreenAdListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose(String adId) {
                // The caller hears the close before this activity finishes.
                listener.onAdClose(adId);
                finish();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
                finish();
            }
        });
    }

    private void loadVideo(QfqAdSlot slot, final QfqVideoAdLoader.VideoAdListener listener) {
        QfqVideoAdLoader loader = QfqAdSdk.getAdManager().createVideoAdLoader(slot, this);
        if (loader == null) {
            // No platform is known here, so platform and extra are empty strings.
            listener.onError(-1, "video ad loader is null", "", "");
            finish();
            return;
        }
        loader.loadVideoAd(new QfqVideoAdLoader.VideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg, String platform, String extra) {
                listener.onError(errorCode, errorMsg, platform, extra);
                finish();
            }

            @Override
            public void onAdClose(String extra) {
                listener.onAdClose(extra);
                finish();
            }

            @Override
            public void onRewardVerify() {
                // Reward verification does not finish the activity; only onAdClose or onError ends
                // it.
                listener.onRewardVerify();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onDownloadFinished() {
                // Download and install events are relayed without finishing.
                listener.onDownloadFinished();
            }

            @Override
            public void onDownloadFailed(int errorCode, String error) {
                listener.onDownloadFailed(errorCode, error);
            }

            @Override
            public void onInstalled() {
                listener.onInstalled();
            }
        });
    }
}
