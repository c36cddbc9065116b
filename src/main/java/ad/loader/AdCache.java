/*
 * Shares one cached ad and one FIFO queue of requesters per "channel_type_adId" key through a
 * static map, so every AdCache built with the same arguments works on the same entry. Requesters
 * are appended by addListener or addAdCacheListener, and callListener serves the head of the
 * queue. If an ad is cached and younger than the reload window, it is shown through the
 * requester's delegate and a replacement load starts. If no ad is cached, one load starts, or the
 * requester goes back to the head while another load runs. Each load callback calls notifyNext, so
 * the queue keeps draining until it is empty.
 */
package ad.loader;

import app.callback.ActionCallback;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ad.manager.AdLog;
import ad.manager.AdManager;

public class AdCache<TAd, TListener> {
    /**
     * 50 minutes, which is 3,000,000 ms; getEntry drops a cached ad older than this.
     */
    private static final int AD_RELOAD_TIME = 50 * 60 * 1000;
    /**
     * Static, so all instances share entries. An entry is created once per key and is never
     * removed here.
     */
    public static Map<String, CacheEntry> cacheMap = new ConcurrentHashMap<>();

    public final String key;
    /**
     * Once set, a consumed ad is not replaced by a reload; the next queued requester is served
     * directly instead.
     */
    public boolean stopped;

    /**
     * Key example: ("max", 2, "abc") gives "max_2_abc". An existing entry keeps its ad and its
     * queue; a new one starts with no ad and the current time as its timestamp.
     */
    public AdCache(String channel, int type, String adId) {
        key = String.format("%s_%d_%s", channel, type, adId);
        stopped = false;
        // The check and the put run under one lock, so two constructors for the same key cannot
        // both insert an entry.
        synchronized (cacheMap) {
            if (!cacheMap.containsKey(key)) {
                cacheMap.put(key, new CacheEntry(null, System.currentTimeMillis()));
            }
        }
    }

    public static void notifyNext(final AdCache cache) {
        cache.callListener();
    }

    public static boolean isExpired(long timestamp) {
        return isExpiredAfter(timestamp, 0);
    }

    /**
     * A positive millis shrinks the window. With 3000 ms, an ad counts as expired after 2,997,000
     * ms instead of 3,000,000 ms.
     */
    public static boolean isExpiredAfter(long timestamp, int millis) {
        return System.currentTimeMillis() - timestamp > (AD_RELOAD_TIME - millis);
    }

    /**
     * Uses a 3-second margin, so an ad reported as valid still has at least 3 seconds before
     * getEntry would clear it. An unknown key or a stale ad gives false; otherwise
     * AdManager.isAdReady decides.
     */
    public static boolean hasValidAd(String channel, int type, String adId) {
        String key = String.format("%s_%d_%s", channel, type, adId);
        if (cacheMap.containsKey(key)) {
            CacheEntry entry = cacheMap.get(key);
            if (entry != null && !isExpiredAfter(entry.timestamp, 3 * 1000)) {
                return AdManager.isAdReady(entry.ad, channel, type);
            }
        }
        return false;
    }

    /**
     * Serves only the head of the queue. Further requesters are served by the recursive calls, or
     * by notifyNext once a load finishes.
     */
    private void callListener() {
        final CacheEntry entry = getEntry(key);
        AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "callListener start"));
        // An empty queue ends the chain. getEntry has already cleared the ad if it expired.
        if (entry.listeners.size() == 0) {
            AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "listeners.size() == 0"));
            return;
        }

        //从队列中取出第一个监听
        final ListenerEntry listenerEntry = (ListenerEntry) entry.listeners.removeFirst();
        // An ActionCallback requester is only told an ad is available. The ad stays cached, and
        // the method recurses at once to the next requester.
        if (entry.ad != null) {
            // 数据有效，直接显示
            if (listenerEntry.listener instanceof ActionCallback) {
                AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "model.ad != null and listener is IQfqAdCacheListener"));
                ((ActionCallback) listenerEntry.listener).onSuccess();
                callListener();
            } else {
                AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "model.ad != null and listener is TListener"));
                TAd ad;
                // Taking the ad and clearing the slot under the entry lock means a cached ad is
                // handed to a single requester.
                synchronized (entry) {//get ad and empty cache
                    ad = (TAd) entry.ad;
                    entry.ad = null;
                }
                // Another caller took the ad first, so this requester returns to the head and
                // waits for the next notifyNext.
                if (ad == null) {
                    entry.listeners.addFirst(listenerEntry);
                    return;
                }
                listenerEntry.delegate.showAd(ad, listenerEntry.listener);
                AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "delegate.showAd success"));
                if (stopped) {
                    callListener();
                } else {
                    //现在缓存中的数据已被移除，去下载一个
                    entry.setLoading(true);
                    // The reload refills the cache with a fresh timestamp. notifyNext runs on
                    // success and on error alike, so queued requesters are still served after a
                    // failure.
                    listenerEntry.delegate.loadAd(new AdLoadCallback<TAd>() {
                        @Override
                        public void onLoadSuccess(String placeId, TAd ad) {
                            entry.setLoading(false);
                            entry.ad = ad;
                            entry.timestamp = System.currentTimeMillis();
                            AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "cache->delegate.loadAdAsync success"));
                            notifyNext(AdCache.this);
                        }

                        @Override
                        public void onLoadError(int code, String msg) {
                            entry.setLoading(false);
                            AdLog.log("QfqAdCacheTrigger", String.format("%s %s %s", key, "cache->delegate.loadAdAsync error ", msg));
                            notifyNext(AdCache.this);
                        }
                    });
                }
            }

        } else {
            // 没有数据，先下载，后显示
            synchronized (entry) {
                // Allows only one load per entry. A requester that arrives during a load keeps its
                // place at the head until that load's callback calls notifyNext.
                if (entry.loading){
                    //不开启多个加载广告，而是把当前监听放回队列开头
                    entry.listeners.addFirst(listenerEntry);
                    AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "isLoad == true"));
                    return;
                }
                //置为正在加载
                entry.setLoading(true);
            }

            AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "current load ad"));
            // Loads on behalf of this requester. On success, an ActionCallback gets onSuccess and
            // the ad stays cached. Any other listener goes back to the head, so notifyNext shows
            // it the new ad through the cached-ad branch.
            listenerEntry.delegate.loadAd(new AdLoadCallback<TAd>() {
                @Override
                public void onLoadSuccess(String placeId, TAd ad) {
                    entry.setLoading(false);
                    entry.ad = ad;
                    entry.timestamp = System.currentTimeMillis();
                    //把当前调用的数据显示
                    if (listenerEntry.listener instanceof ActionCallback) {
                        ((ActionCallback) listenerEntry.listener).onSuccess();
                    }else{
                        entry.listeners.addFirst(listenerEntry);
                    }
                    AdLog.log("QfqAdCacheTrigger", String.format("%s %s", key, "current->delegate.loadAdAsync success"));
                    notifyNext(AdCache.this);
                }

                @Override
                public void onLoadError(int code, String msg) {
                    // The failure is reported to this requester only. The following notifyNext
                    // lets the next queued requester start its own load attempt.
                    entry.setLoading(false);
                    Object listener = listenerEntry.listener;
                    if (listener instanceof ActionCallback) {
                        ((ActionCallback) listener).onError(code, msg);
                    } else {
                        listenerEntry.delegate.notifyError(code, msg, listener);
                    }
                    AdLog.log("QfqAdCacheTrigger", String.format("%s %s %s", key, "current->delegate.loadAdAsync error ", msg));
                    notifyNext(AdCache.this);
                }
            });
        }

    }

    /**
     * Expiry is applied lazily here, by clearing the ad but keeping the timestamp. The key must
     * already be in the map, as the constructor ensures for this.key.
     */
    public CacheEntry getEntry(String key) {
        CacheEntry entry = cacheMap.get(key);
        synchronized (entry) {
            if (isExpired(entry.timestamp)) {
                entry.ad = null;
            }
        }
        return entry;
    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Drops the cached ad for this key, so the next request has to load a fresh one.
     */
    public void reset() {
        // The timestamp is left unchanged, so hasValidAd reports false until a new load stores an
        // ad.
        CacheEntry entry = getEntry(key);
        synchronized (entry) {
            entry.ad = null;
        }
    }

    /**
     * Appends to the tail and drives the queue at once. If a load is already running, the call
     * returns with the head requester put back.
     */
    public void addAdCacheListener(AdDelegate<TAd, TListener> delegate, ActionCallback listener) {
        ListenerEntry listenerEntry = new ListenerEntry(delegate, listener);
        CacheEntry entry = getEntry(key);
        entry.listeners.addLast(listenerEntry);
        callListener();
    }

    public void addListener(AdDelegate<TAd, TListener> delegate, TListener listener) {
        ListenerEntry listenerEntry = new ListenerEntry(delegate, listener);
        CacheEntry entry = getEntry(key);
        entry.listeners.addLast(listenerEntry);
        callListener();
    }

    /**
     * loadAd must eventually call one of the two callback methods, because callListener only moves
     * the queue on from those callbacks.
     */
    public interface AdDelegate<TAd, TListener> {
        void loadAd(AdLoadCallback<TAd> callback);

        void showAd(TAd ad, TListener listener);

        void notifyError(int code, String msg, TListener listener);

        boolean isReady(TAd ad);
    }

    public interface AdLoadCallback<TAd> {
        void onLoadSuccess(String placeId, TAd ad);

        void onLoadError(int code, String msg);
    }

    /**
     * Pairs a requester with the delegate that will load and show the ad for it. The listener is
     * either an ActionCallback or the delegate's own listener type.
     */
    public static class ListenerEntry {
        public final Object listener;
        public final AdDelegate delegate;

        public ListenerEntry(AdDelegate delegate, Object listener) {
            this.listener = listener;
            this.delegate = delegate;
        }
    }

    public static class CacheEntry<TAd> {
        public final LinkedList<ListenerEntry> listeners;
        public boolean loading;
        public TAd ad;
        public long timestamp;

        public CacheEntry(TAd ad, long timestamp) {
            this.ad = ad;
            this.timestamp = timestamp;
            this.loading = false;
            this.listeners = new LinkedList<>();
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

}
