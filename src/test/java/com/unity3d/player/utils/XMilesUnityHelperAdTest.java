/*
 * Drives XMilesUnityHelper.preLoadAd and playAd on an initialized SDK and judges the results by
 * the strings appended to UnityPlayer.messages, by the ad cache and by backend events. Each
 * message is UNITY followed by a name and an event. Before each test the messages are cleared
 * around Sdk.awaitInit, the ad cache is emptied, and both first-preload flags are set again, so
 * every test starts with a first preload. Tests make loads or shows fail through static flags on
 * the ad library classes, and the @After hook resets them.
 */
package com.unity3d.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.ofm.core.api.OfmSDK;
import com.tortaren.sdk.tool.QfqAdCacheLoader;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtilTest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerApplication;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.loader.AdCache;
import support.Sdk;

/** Unity's playAd and preLoadAd on the started SDK, read through the messages Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class XMilesUnityHelperAdTest {
    /**
     * The prefix of every callback message Unity receives from these calls.
     */
    private static final String UNITY = "SDKGaming|SDKCallBack|";
    private Activity activity;

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear(); // wait for this test's own start, so none is left running
        activity = Sdk.awaitInit();
        // Cleared again, so messages produced during init are not counted.
        UnityPlayer.messages.clear();
        // Entries cached by an earlier test would change which play path is taken.
        AdCache.cacheMap.clear();
        XMilesUnityHelper.IsFirstPreLoadRvAd = true;
        XMilesUnityHelper.IsFirstPreLoadInterAd = true;
    }

    @After
    public void resetStandIns() {
        Sdk.resetStandIns();
    }

    /**
     * True once Unity has received the exact message, within the given seconds.
     */
    private static boolean await(String message, int seconds) {
        return Sdk.idleUntil(() -> Sdk.unityGot(UNITY + message), seconds);
    }

    private static List<String> got() {
        return UnityPlayer.messages;
    }

    /**
     * A new loader on each call, used only to query what is cached under a tag.
     */
    private QfqAdCacheLoader cache() {
        return QfqAdSdk.getAdManager().createAdCacheLoader(activity);
    }

    @Test
    public void firstPreloadOfEachKindFillsBothTaggedUnitsThenUsesDefault() {
        // The first reward preload fills both tagged units and then clears its first flag.
        XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
        assertTrue(got().toString(), await("preLoadAd|success", 20));
        assertTrue(cache().isCacheVideo("preload_max_rv") && cache().isCacheVideo("preload_topon_rv"));
        assertFalse(XMilesUnityHelper.IsFirstPreLoadRvAd);

        XMilesUnityHelper.preLoadAd(activity, "qfq_inter_ad");
        // The wait result is not checked here; the next assertion reads the second message.
        Sdk.idleUntil(() -> got().size() == 2, 20);
        assertEquals(UNITY + "preLoadAd|success", got().get(1));
        assertTrue(cache().isCacheFullscreen("preload_max_inter") && cache().isCacheFullscreen("preload_topon_inter"));
        assertFalse(XMilesUnityHelper.IsFirstPreLoadInterAd);

        UnityPlayer.messages.clear();
        // With the flag cleared, the reward preload takes the default path and still reports
        // success.
        XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
        assertTrue(await("preLoadAd|success", 20));
    }

    @Test
    public void failingStageSendsFailAndKeepsFirstTags() {
        // The second stage fails, so the first tag stays cached but fail is sent, and the first
        // flag stays set so the next preload tries the tags again.
        OfmSDK.failNextLoads = true;
        XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
        assertTrue(got().toString(), await("preLoadAd|fail", 40));
        assertTrue(cache().isCacheVideo("preload_max_rv"));
        assertTrue(XMilesUnityHelper.IsFirstPreLoadRvAd);

        UnityPlayer.messages.clear();
        AppLovinSdk.failNextLoads = true;
        XMilesUnityHelper.preLoadAd(activity, "qfq_inter_ad");
        assertTrue(got().toString(), await("preLoadAd|fail", 40));
        // The failing inter preload sends exactly one message.
        assertEquals(1, got().size());
        assertTrue(XMilesUnityHelper.IsFirstPreLoadInterAd);
    }

    @Test
    public void beforeInitPreloadSendsInitfailAndPlaySendsLoadFail() throws Exception {
        // The private static isInit is set to false by reflection, and the finally block restores
        // it so later tests see an initialized SDK.
        Field isInit = UnityPlayerApplication.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        try {
            XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
            XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
            Sdk.idleUntil(() -> false, 2);
            // Exactly these two messages, in this order: preload sends initfail and play sends
            // loadFail.
            assertEquals(List.of(UNITY + "preLoadAd|initfail", UNITY + "RewardObj|loadFail"), got());
        } finally {
            isInit.set(null, true);
        }
    }

    @Test
    public void cachedRewardVideoShowsClosesAndRefills() {
        XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
        assertTrue(await("preLoadAd|success", 20));
        UnityPlayer.messages.clear();
        XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
        assertTrue(got().toString(), await("RewardObj|close", 20));
        // loadShow then close come first, and after them a refill preload reports success.
        assertEquals(List.of(UNITY + "RewardObj|loadShow", UNITY + "RewardObj|close"), got().subList(0, 2));
        assertTrue(await("preLoadAd|success", 20));
        assertTrue(cache().isCacheVideo(""));
        // The backend must get onVideoComplete for the reward code within 5 seconds.
        assertTrue("reward verified", Sdk.idleUntil(() -> Sdk.backend().eventsAt("adevent").stream()
                .anyMatch(r -> "onVideoComplete".equals(r.param("methodName")) && "qfq_reward_ad".equals(r.param("code"))), 5));
    }

    @Test
    public void rewardWithOnlyFullscreenCachedPlaysSubstitute() {
        XMilesUnityHelper.preLoadAd(activity, "qfq_inter_ad");
        assertTrue(await("preLoadAd|success", 20));
        // Only a fullscreen ad is cached, with no video.
        assertFalse(cache().isCacheVideo(""));
        UnityPlayer.messages.clear();
        XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
        assertTrue(got().toString(), await("RewardObj|close", 20));
        // The cached fullscreen ad is shown instead, and it is reported as extraAdShow, not
        // loadShow.
        assertEquals(UNITY + "RewardObj|extraAdShow", got().get(0));
        assertFalse(got().contains(UNITY + "RewardObj|loadShow"));
    }

    @Test
    public void rewardWithNothingCachedRequestsTheVideo() {
        // With nothing cached, the video is requested and shown, reported as loadShow.
        XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
        assertTrue(got().toString(), await("RewardObj|close", 20));
        assertEquals(UNITY + "RewardObj|loadShow", got().get(0));
    }

    @Test
    public void rewardShowErrorSendsWillShowFail() {
        XMilesUnityHelper.preLoadAd(activity, "qfq_reward_ad");
        assertTrue(await("preLoadAd|success", 20));
        UnityPlayer.messages.clear();
        // The cached video fails to show, so willShowFail is sent without any loadShow.
        AppLovinSdk.failNextShows = true;
        XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
        assertTrue(got().toString(), await("RewardObj|willShowFail", 20));
        assertFalse(got().contains(UNITY + "RewardObj|loadShow"));
    }

    @Test
    public void otherNamePlaysCachedFullscreenElseLoadFailAndPreload() {
        // Any other name with an empty cache answers loadFail and then starts a fullscreen
        // preload.
        XMilesUnityHelper.playAd(activity, "top", "level_end_ad", "1", "InterObj");
        assertTrue(got().toString(), await("preLoadAd|success", 20));
        assertEquals(UNITY + "InterObj|loadFail", got().get(0));
        assertTrue(cache().isCacheFullscreen(""));

        UnityPlayer.messages.clear();
        XMilesUnityHelper.playAd(activity, "top", "level_end_ad", "1", "InterObj");
        assertTrue(got().toString(), await("InterObj|close", 20));
        assertEquals(List.of(UNITY + "InterObj|loadShow", UNITY + "InterObj|close"), got().subList(0, 2));

        assertTrue(await("preLoadAd|success", 20));
        UnityPlayer.messages.clear();
        // With ad turn 0 and a reloaded config, a fullscreen ad is cached but playing gives only
        // loadFail. The finally block puts turn 1 back.
        Sdk.backend().setAdTurn(0);
        try {
            assertNull(QfqInnerEventUtilTest.reload());
            XMilesUnityHelper.playAd(activity, "top", "level_end_ad", "1", "InterObj");
            Sdk.idleUntil(() -> false, 2);
            assertEquals("cached but no loader", List.of(UNITY + "InterObj|loadFail"), got());
        } finally {
            Sdk.backend().setAdTurn(1);
            assertNull(QfqInnerEventUtilTest.reload());
        }
    }

    @Test
    public void fullscreenShowErrorsSendWillShowFail() {
        XMilesUnityHelper.preLoadAd(activity, "qfq_inter_ad");
        assertTrue(await("preLoadAd|success", 20));
        UnityPlayer.messages.clear();
        AppLovinSdk.failNextShows = true;
        XMilesUnityHelper.playAd(activity, "top", "level_end_ad", "1", "InterObj");
        assertTrue(got().toString(), await("InterObj|willShowFail", 20));
        // A failed show leaves the fullscreen ad in the cache.
        assertTrue(cache().isCacheFullscreen(""));

        XMilesUnityHelper.playAd(activity, "top", "qfq_reward_ad", "1", "RewardObj");
        assertTrue(got().toString(), await("RewardObj|willShowFail", 20));
        // No message in the whole list ends in Show or close.
        assertFalse(got().toString(), got().stream().anyMatch(m -> m.endsWith("Show") || m.endsWith("close")));
    }
}
