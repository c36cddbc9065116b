/*
 * Robolectric tests that drive the loaders of QfqAdSdk.getAdManager() and check two things
 * together: the callbacks a listener hears, kept in order as strings by Heard, and the "adevent"
 * requests the backend from Sdk.backend() has recorded. Each test starts after Sdk.awaitInit with
 * an empty AdCache.cacheMap and resets shared test state afterwards. The backend is stopped once,
 * after the whole class. The event list only grows, so a test notes its size before acting and
 * reads only the later entries for its ad code. Sdk.idleUntil runs the app until a condition holds
 * or a time limit passes.
 */
package ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ofm.core.api.OfmSDK;
import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.QfqAdManager;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.inner.QfqIronSourceManager;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ActionCallback;
import app.init.AdSdkManager;
import standin.backend.BackendServer.Request;
import support.Sdk;

/** The cache loader and the per-channel rewarded and full-screen loaders of QfqAdSdk.getAdManager(). */
@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    /**
     * The activity that Sdk.awaitInit returns once init has finished; every loader in these tests
     * is created for it.
     */
    private Activity activity;
    private QfqAdManager ads;

    /** What a loader's listener hears: "show", "reward", "close", "error <code> <message>". */
    static class Heard implements QfqVideoAdLoader.VideoAdListener, QfqFullScreenAdLoader.FullScreenAdListener {
        /**
         * Events in the order they arrived, so a test can compare the whole sequence with
         * List.of(...).
         */
        final List<String> got = new ArrayList<>();
        /**
         * Uptime of the last error, 0 until one arrives; tests poll errorAt > 0 to learn that a
         * loader has failed.
         */
        long errorAt;

        /**
         * The four-argument form from one listener interface forwards to the two-argument form, so
         * every error is recorded the same way.
         */
        public void onError(int code, String msg, String platform, String extra) { onError(code, msg); }
        public void onError(int code, String msg) { got.add("error " + code + " " + msg); errorAt = SystemClock.uptimeMillis(); }
        public void onAdClose(String extra) { got.add("close"); }
        public void onRewardVerify() { got.add("reward"); }
        public void onAdShow() { got.add("show"); }
        /**
         * Clicks, skips and download events are ignored, so they never show up in the exact
         * sequence checks.
         */
        public void onAdVideoBarClick() { }
        public void onSkippedVideo() { }
        public void onDownloadFinished() { }
        public void onDownloadFailed(int code, String error) { }
        public void onInstalled() { }
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear(); // wait for this test's own start, so none is left running
        activity = Sdk.awaitInit();
        ads = QfqAdSdk.getAdManager();
        // Cleared so that an ad cached by an earlier test does not change what this test loads.
        AdCache.cacheMap.clear();
    }

    @After
    public void resetStandIns() {
        Sdk.resetStandIns();
    }

    private static QfqAdSlot slot(String code) {
        return new QfqAdSlot.Builder().adCode(code).build();
    }

    /**
     * Anything that is not a QfqVideoAdLoader is cast to QfqFullScreenAdLoader, so another type
     * would throw a ClassCastException here.
     */
    private Heard play(Object loader) {
        Heard heard = new Heard();
        if (loader instanceof QfqVideoAdLoader) ((QfqVideoAdLoader) loader).loadVideoAd(heard);
        else ((QfqFullScreenAdLoader) loader).loadFullScreenAd(heard);
        return heard;
    }

    /** The ad events the backend received since index from, for ad code code. */
    private static List<Request> adEvents(int from, String code) {
        // from must not exceed the current size; earlier requests are skipped by position, and the
        // rest are filtered by their "code" parameter.
        List<Request> all = Sdk.backend().eventsAt("adevent");
        return all.subList(from, all.size()).stream().filter(r -> code.equals(r.param("code"))).collect(Collectors.toList());
    }

    private static List<String> methods(List<Request> events) {
        return events.stream().map(r -> r.param("methodName")).collect(Collectors.toList());
    }

    @Test
    public void eachChannelLoaderShowsClosesReportsAndPreloadsAgain() {
        // Columns are the ad code, the loader class expected for it, the cache tag that must be
        // ready again after the close (null skips that check), and the platform reported with
        // onAdShow. A code containing "reward" is treated as a video ad.
        Object[][] cases = {
                {"qfq_reward_ad", RewardVideoAdLoader.class, "preload_max_rv", "AppLovin"},
                {"topon_reward_ad", TopOnRewardVideoAdLoader.class, "topon_rv", "Pangle"},
                {"qfq_inter_ad", AppLovinFullScreenLoader.class, "preload_max_inter", "AppLovin"},
                {"topon_inter_ad", TopOnFullScreenAdLoader.class, "topon_inter", "Pangle"},
                {"is_inter_ad", IronSourceFullScreenAdLoader.class, null, "ironSource"},
                // after IronSource has started and loaded a video by itself
                {"is_reward_ad", IronSourceRewardLoader.class, "is_rv", "ironSource"}};
        QfqAdCacheLoader cache = ads.createAdCacheLoader(activity);
        for (Object[] c : cases) {
            String code = (String) c[0];
            boolean video = code.contains("reward");
            // Taken anew for each case, so a case sees only the events sent after it began.
            int from = Sdk.backend().eventsAt("adevent").size();
            Object loader = video ? ads.createVideoAdLoader(slot(code), activity) : ads.createFullScreenAdLoader(slot(code), activity);
            assertEquals(code, c[1], loader.getClass());
            Heard heard = play(loader);
            assertTrue(code + heard.got, Sdk.idleUntil(() -> heard.got.contains("close"), 30));
            // The condition is always false, so this only lets time pass; a late extra callback
            // would then break the exact list check below.
            Sdk.idleUntil(() -> false, 3);
            assertEquals(code, video ? List.of("show", "reward", "close") : List.of("show", "close"), heard.got);
            if (c[2] != null) {
                // The cache tag is ready again after the close, so the loader has preloaded a new
                // ad.
                assertTrue(code, video ? cache.isCacheVideo((String) c[2]) : cache.isCacheFullscreen((String) c[2]));
            }
            assertTrue(Sdk.idleUntil(() -> methods(adEvents(from, code)).containsAll(List.of("adRequest", "onAdShow", "onAdClose")), 10));
            List<String> methods = methods(adEvents(from, code));
            // Equal sizes of the list and its set mean that no event method was reported twice for
            // this ad code.
            assertEquals(code + methods, methods.size(), new HashSet<>(methods).size());
            // The requests are read again with the same from and code, so the positions match
            // those in methods.
            Request show = adEvents(from, code).get(methods.indexOf("onAdShow"));
            assertEquals(c[3], show.param("platform"));
            assertFalse(show.param("eeopCodeId").isEmpty());
            assertFalse(show.param("ecpm").isEmpty());
        }
    }

    @Test
    public void loadFailuresAreRetriedThenReportedWithTheirCodeAndTheOriginal() {
        // MAX keeps one rewarded ad per unit: use up one left ready by an earlier test, unheard.
        MaxRewardedAd shared = MaxRewardedAd.getInstance("max_rv_unit_01", activity);
        shared.setListener(null);
        shared.showAd();
        // With both switches set, the loads of these two SDKs fail, and the test checks how each
        // loader retries and then reports.
        AppLovinSdk.failNextLoads = true;
        OfmSDK.failNextLoads = true;
        // Columns are the ad code, the error code the listener must get, and text from the SDK
        // error that the message must carry.
        String[][] cases = {
                {"qfq_reward_ad", "7400", "code:204,"}, {"qfq_inter_ad", "7500", "code:204,"},
                {"topon_reward_ad", "12400", "errCode:4001,"}, {"topon_inter_ad", "12500", "errCode:4001,"}};
        int from = Sdk.backend().eventsAt("adevent").size();
        // Start time used below to show that each error comes only after at least 30 seconds of
        // retrying.
        long begin = SystemClock.uptimeMillis();
        List<Heard> heard = new ArrayList<>();
        for (String[] c : cases) {
            heard.add(play(c[0].contains("reward") ? ads.createVideoAdLoader(slot(c[0]), activity) : ads.createFullScreenAdLoader(slot(c[0]), activity)));
        }
        // All four loaders run at once; the wait ends when each has heard an error.
        assertTrue(Sdk.idleUntil(() -> heard.stream().allMatch(h -> h.errorAt > 0), 45));
        for (int i = 0; i < cases.length; i++) {
            Heard h = heard.get(i);
            assertTrue(cases[i][0] + " after " + (h.errorAt - begin), h.errorAt - begin >= 30_000);
            // Exactly one callback was heard, so a failed load produces no show or close.
            assertEquals(1, h.got.size());
            assertTrue(h.got.get(0), h.got.get(0).startsWith("error " + cases[i][1] + " ") && h.got.get(0).contains(cases[i][2]));
            String code = cases[i][0];
            assertTrue(Sdk.idleUntil(() -> methods(adEvents(from, code)).contains("onError"), 5));
            List<String> methods = methods(adEvents(from, code));
            // Sorting makes the order irrelevant: exactly one adRequest and one onError were sent
            // for this code.
            assertEquals(List.of("adRequest", "onError"), methods.stream().sorted().collect(Collectors.toList()));
            Request error = adEvents(from, code).get(methods.indexOf("onError"));
            // The reported paramValue is URL-encoded; decoded as UTF-8 it still holds the SDK's
            // own error text.
            assertTrue(URLDecoder.decode(error.param("paramValue"), StandardCharsets.UTF_8).contains(cases[i][2]));
        }
    }

    @Test
    public void ironSourceFailuresReachListenersAs13500And13400() {
        // A complete play comes first; the failure switches are set only after it has closed.
        Heard shown = play(ads.createFullScreenAdLoader(slot("is_inter_ad"), activity));
        assertTrue(Sdk.idleUntil(() -> shown.got.contains("close"), 10));
        IronSource.failNextLoads = true;
        Heard inter = play(ads.createFullScreenAdLoader(slot("is_inter_ad"), activity));
        assertTrue(inter.got.toString(), Sdk.idleUntil(() -> inter.errorAt > 0, 10));
        // A failed load of the interstitial reaches the listener as 13500, with the SDK's code and
        // message in the text.
        assertEquals(List.of("error 13500 code:509,message:No fill"), inter.got);

        // Loads work again and only the show fails, so the rewarded video is reported as 13400
        // instead.
        IronSource.failNextLoads = false;
        IronSource.failNextShows = true;
        Heard reward = play(ads.createVideoAdLoader(slot("is_reward_ad"), activity));
        assertTrue(reward.got.toString(), Sdk.idleUntil(() -> reward.errorAt > 0, 10));
        assertEquals(List.of("error 13400 code:520,message:Show failed"), reward.got);
    }

    @Test
    public void ironSourceRewardAnswersItsLatestListenerOnce() throws Exception {
        List<String> got = new ArrayList<>();
        ActionCallback callback = new ActionCallback() {
            public void onSuccess() { got.add("ok"); }
            public void onError(int code, String msg) { got.add("error " + code); }
        };
        // unavailable while loading, then available
        IronSourceRewardLoader.RewardListener<ActionCallback> sdkSide =
                ((IronSourceRewardLoader) ads.createVideoAdLoader(slot("is_reward_ad"), activity)).new RewardListener<>(callback);
        // false is ignored and the first true answers "ok"; the repeated true adds nothing, so the
        // callback is answered once.
        sdkSide.onRewardedVideoAvailabilityChanged(false);
        sdkSide.onRewardedVideoAvailabilityChanged(true);
        sdkSide.onRewardedVideoAvailabilityChanged(true);
        assertEquals(List.of("ok"), got);

        // Reflection marks IronSource init as not done, so the next loader has to set it up again.
        Field initDone = QfqIronSourceManager.class.getDeclaredField("isInitSuccess");
        initDone.setAccessible(true);
        initDone.set(QfqIronSourceManager.getInstance(), false);
        // getPlatformConfigs returns the list the config model holds, so removing the ironsource
        // entry here leaves init without a key; the served copy restores it afterwards.
        List<QfqAdConfig.PlatformConfig> platforms = AdSdkManager.getInstance().getAdConfigModel().getPlatformConfigs();
        List<QfqAdConfig.PlatformConfig> served = new ArrayList<>(platforms);
        platforms.removeIf(p -> "ironsource".equals(p.getChannel()));
        Heard noKey = play(ads.createVideoAdLoader(slot("is_reward_ad"), activity));
        platforms.clear();
        platforms.addAll(served);
        // The missing key is reported as 13900 inside the 13400 rewarded-video error.
        assertEquals(List.of("error 13400 code:13900,message:is secret key is empty"), noKey.got);

        // the check at init answers a preload, and the availability change does not again
        got.clear();
        IronSourceRewardLoader loader = (IronSourceRewardLoader) ads.createVideoAdLoader(slot("is_reward_ad"), activity);
        // The answer to the preload comes from the check made at init; the availability change
        // sent after it must not answer a second time.
        loader.preloadAd(callback);
        assertTrue(Sdk.idleUntil(() -> !got.isEmpty() && IronSource.isRewardedVideoAvailable(), 10));
        loader.rewardListener.onRewardedVideoAvailabilityChanged(true);
        Sdk.idleUntil(() -> false, 1);
        assertEquals(1, got.size());
        // a video requested after the preload hears the show
        Heard heard = play(loader);
        assertTrue(heard.got.toString(), Sdk.idleUntil(() -> heard.got.contains("close"), 10));
        assertEquals(List.of("show", "reward", "close"), heard.got);
    }

    @Test
    public void secondRequestWaitsForTheUnitsLoadAndShowsNext() {
        // Two requests for the same unit are made back to back; only the second close is awaited,
        // since the second shows after the first.
        Heard first = play(ads.createVideoAdLoader(slot("topon_reward_ad"), activity));
        Heard second = play(ads.createVideoAdLoader(slot("topon_reward_ad"), activity));
        assertTrue(second.got.toString(), Sdk.idleUntil(() -> second.got.contains("close"), 20));
        assertEquals(List.of("show", "reward", "close"), first.got);
        assertEquals(List.of("show", "reward", "close"), second.got);
    }

    @Test
    public void cacheLoaderResolvesTagsAndDefaultsFromServedConfig() {
        QfqAdCacheLoader cache = ads.createAdCacheLoader(activity);
        List<String> got = new ArrayList<>();
        QfqAdCacheLoader.CacheLoadListener listener = new QfqAdCacheLoader.CacheLoadListener() {
            public void onSuccess() { got.add("ok"); }
            public void onError(int code, String msg) { got.add("error " + code); }
        };
        // topon_rv is not cached until cacheVideo below has finished.
        assertFalse(cache.isCacheVideo("topon_rv"));
        cache.cacheVideo("topon_rv", listener);
        cache.cacheFullscreen("max_un", listener);
        cache.cacheVideo("no_such_tag", listener);
        assertTrue(Sdk.idleUntil(() -> got.size() == 3, 10));
        // The unknown tag's error -1 is heard before the two loads answer "ok".
        assertEquals(List.of("error -1", "ok", "ok"), got);
        assertTrue(cache.isCacheVideo("topon_rv"));
        // An empty tag takes the default from the served config; for full screen that default is
        // ready, for video it is not.
        assertFalse(cache.isCacheVideo(""));
        assertTrue(cache.isCacheFullscreen(""));
        // Only the max_un full-screen tag was cached, so topon_inter is still not ready.
        assertFalse(cache.isCacheFullscreen("topon_inter"));
    }

    @Test
    public void adTurnZeroGivesNoLoader() {
        try {
            // With adTurn 0 in the config, both create calls return null and caching a video fails
            // at once; the finally block sets adTurn back to 1 for the other tests.
            reloadConfigWithAdTurn(0);
            assertNull(ads.createVideoAdLoader(slot("qfq_reward_ad"), activity));
            assertNull(ads.createFullScreenAdLoader(slot("qfq_inter_ad"), activity));
            List<String> got = new ArrayList<>();
            ads.createAdCacheLoader(activity).cacheVideo("", new QfqAdCacheLoader.CacheLoadListener() {
                public void onSuccess() { got.add("ok"); }
                public void onError(int code, String msg) { got.add("error"); }
            });
            assertEquals(List.of("error"), got);
        } finally {
            reloadConfigWithAdTurn(1);
        }
    }

    /**
     * Sets the backend's adTurn, requests the config again and waits for either init callback; the
     * last check confirms the model really took the new value.
     */
    private static void reloadConfigWithAdTurn(int adTurn) {
        Sdk.backend().setAdTurn(adTurn);
        List<Boolean> done = new ArrayList<>();
        AdSdkManager.getInstance().requestAdConfigWithCallback(new QfqInitializeCallback() {
            public void onQfqInitSucceed() { done.add(true); }
            public void onQfqInitFailed(String msg) { done.add(false); }
        });
        assertTrue(Sdk.idleUntil(() -> !done.isEmpty(), 10));
        assertEquals(adTurn, AdSdkManager.getInstance().getAdConfigModel().getAdTurn());
    }

    @Test
    public void reporterSendsEachEventOnceForALoaderPlayedTwiceButEveryClick() {
        int from = Sdk.backend().eventsAt("adevent").size();
        QfqAdSlot slot = new QfqAdSlot.Builder().adCode("qfq_reward_ad").actionId("act_7").taskId("task_9").build();
        RewardVideoAdLoader loader = (RewardVideoAdLoader) ads.createVideoAdLoader(slot, activity);
        for (int i = 0; i < 2; i++) {
            Heard heard = play(loader);
            assertTrue(Sdk.idleUntil(() -> heard.got.contains("close"), 20));
        }
        // A listener from createRewardListener, given a fresh Heard, lets the test deliver clicks
        // the way the MAX SDK would.
        MaxRewardedAdListener sdkSide = loader.createRewardListener(MaxRewardedAd.getInstance("max_rv_unit_01", activity), new Heard());
        sdkSide.onAdClicked(new MaxAd("max_rv_unit_01"));
        sdkSide.onAdClicked(new MaxAd("max_rv_unit_01"));
        Sdk.idleUntil(() -> false, 3);
        List<String> methods = methods(adEvents(from, "qfq_reward_ad"));
        assertEquals(methods.toString(), 6, methods.size());
        assertEquals(Set.of("adRequest", "onAdShow", "onVideoComplete", "onAdClose", "onAdVideoBarClick"), new HashSet<>(methods));
        // The two clicks are numbered by adClickTimes as 1 and 2.
        assertEquals(Set.of("1", "2"), adEvents(from, "qfq_reward_ad").stream().filter(r -> "onAdVideoBarClick".equals(r.param("methodName")))
                .map(r -> r.param("adClickTimes")).collect(Collectors.toSet()));
        Request show = adEvents(from, "qfq_reward_ad").get(methods.indexOf("onAdShow"));
        // The show event carries the unit id, ecpm 150, and the actionId and taskId set on the
        // slot.
        assertEquals("max_rv_unit_01", show.param("eeopCodeId"));
        assertEquals("150", show.param("ecpm"));
        assertEquals("act_7", show.param("actionId"));
        assertEquals("task_9", show.param("taskId"));
    }
}
