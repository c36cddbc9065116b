package com.tortaren.sdk.tool;

import androidx.annotation.MainThread;

/**
 * Reward video callbacks used by QfqAdManager.openRewardVideo; a skip is reported as a close.
 */
public interface QfqRewardVideoListener {

    @MainThread
    void onVideoShow();

    @MainThread
    void onVideoClose();

    @MainThread
    void onVideoError();
}
