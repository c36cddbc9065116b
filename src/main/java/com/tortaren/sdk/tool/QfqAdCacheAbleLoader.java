/*
 * Contract for an ad loader that loads an ad ahead of time and reports the result through an
 * ActionCallback.
 */
package com.tortaren.sdk.tool;

import androidx.annotation.NonNull;

import app.callback.ActionCallback;

public interface QfqAdCacheAbleLoader {

    /**
     * 预加载广告
     * @param actionCallback 加载回调
     */
    void preloadAd(@NonNull ActionCallback actionCallback);
}
