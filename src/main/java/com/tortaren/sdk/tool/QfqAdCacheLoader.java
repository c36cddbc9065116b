package com.tortaren.sdk.tool;

/**
 * Preloads reward videos and full-screen ads and tells whether one is cached. The tag names a
 * position or platform; "" means the default.
 */
public interface QfqAdCacheLoader {

    /**
     * 缓存加载回调
     */
    interface CacheLoadListener {

        void onSuccess();

        void onError(int code, String msg);
    }

    boolean isCacheFullscreen(String tag);

    boolean isCacheVideo(String tag);

    void cacheVideo(String tag, CacheLoadListener listener);

    void cacheFullscreen(String tag, CacheLoadListener listener);
}
