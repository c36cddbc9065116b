/*
 * Checks the reward-video and full-screen loaders run from AdTestBase's shared activity, recording
 * their callbacks in calls. It covers the QfqAdLoadActivity hosts the SDK asks to start, the
 * config's per-unit show rules that close the top page or kill the process, and the daily video
 * counter. started() turns the SDK's pending startActivity intent into a real Robolectric
 * activity. assertTracked counts "sensors/report" events only after a given index, so reports left
 * by earlier tests don't count.
 */
package ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ofm.core.api.OfmSDK;
import com.tortaren.sdk.tool.*;
import com.tortaren.sdk.tool.activity.QfqAdLoadActivity;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import ad.manager.AdManager;
import support.AdTestBase;
import support.Sdk;

/** Video entry points, the ads QfqAdLoadActivity shows, show limits and daily counters. */
public class VideoAndLimitTest extends AdTestBase {

    /** A page opened after start-up, so QfqLifeCycleManager sees it as the top activity. */
    public static class GamePage extends Activity {
    }

    /** Starts the activity the SDK asked for, as Android would. */
    private Activity started() {
        // Robolectric only records startActivity, so the intent is taken from the shadow and the
        // activity is built from it, letting the ad run in a real host.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QfqAdLoadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QfqAdLoadActivity.class, intent).setup().get();
    }

    /** Waits until the backend has count reports of event after the first skip ones. */
    private static void assertTracked(long count, String event, int skip) {
        // Counts only the reports whose eventName matches, after skipping those that existed
        // before the test began.
        Supplier<Long> got = () -> Sdk.backend.eventsAt("sensors/report").stream().skip(skip).filter(r -> event.equals(r.param("eventName"))).count();
        // The idleUntil result is ignored on purpose: the assertEquals below fails with the actual
        // count.
        Sdk.idleUntil(() -> got.get() == count, 30);
        assertEquals(count, (long) got.get());
    }

    @Test
    public void openRewardVideoCountedUntilNextConfig() {
        ads().openRewardVideo(activity, "", listener(QfqRewardVideoListener.class));
        await("onVideoClose");
        assertEquals("[onVideoShow, onVideoClose]", calls.toString());
        // getVideoCount(4) reflects this one show; reloading the ad config resets it to 0.
        assertEquals(1, AdManager.getVideoCount(4));
        QfqInnerEventUtil.reloadAdConfig(listener(QfqInitializeCallback.class));
        await("onQfqInitSucceed");
        assertEquals(0, AdManager.getVideoCount(4));
    }

    @Test
    public void backupVideoReportsFirstPlatform() {
        // With both unit ids given, the backup loader is a TopOnRewardVideoAdLoader, yet its show
        // report names platform 1 with the max_un unit.
        QfqVideoAdLoader loader = ads().createBackupVideoAdLoader(slot("qfq_reward_ad"), "max_un", "topon_un", activity);
        assertTrue(loader instanceof TopOnRewardVideoAdLoader);
        loader.loadVideoAd(listener(QfqVideoAdLoader.VideoAdListener.class));
        await("onAdShow");
        assertTrue(reported("QFQRewardVideoAd", "onAdShow", "1,max_un"));
    }

    @Test
    public void rewardVideoInOwnActivityOrError() {
        ads().loadRewardVideoToNew(slot("qfq_reward_ad"), activity, listener(QfqVideoAdLoader.VideoAdListener.class));
        Activity host = started();
        await("onAdClose");
        // The close callback carries the unit id, and the host activity must finish once the ad
        // has closed.
        assertEquals("[onAdShow, onRewardVerify, onAdClose[max_rv_unit_01]]", calls.toString());
        assertTrue(host.isFinishing());
        calls.clear();
        // failNextLoads makes the next load fail; the host must still finish after the 12400 error
        // is reported.
        OfmSDK.failNextLoads = true;
        ads().loadRewardVideoToNew(slot("topon_reward_ad"), activity, listener(QfqVideoAdLoader.VideoAdListener.class));
        host = started();
        assertNotNull(await("onError[12400"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void fullScreenAdInOwnActivity() {
        ads().loadFullScreenToNew(slot("qfq_inter_ad"), activity, listener(QfqFullScreenAdLoader.FullScreenAdListener.class));
        Activity host = started();
        await("onAdClose");
        assertEquals("[onAdShow, onAdClose[max_inter_unit_01]]", calls.toString());
        assertTrue(host.isFinishing());
    }

    /** The config's rule for max_rv_unit_01 on AppLovin: close the top page from 5 shows, end the app at 10. */
    @Test
    public void ruleClosesTopPageThenEndsApp() {
        // Reports already sent are skipped, so only this test's handleClose and handleKill events
        // are counted.
        int seen = Sdk.backend.eventsAt("sensors/report").size();
        // Clears earlier kill records so that wasKilled reflects this test only.
        ShadowProcess.clearKilledProcesses();
        Activity lobby = Robolectric.buildActivity(Activity.class).setup().get();
        // GamePage is built last, so it is the top page the rule closes at 5; lobby stays open
        // until the kill at 10.
        Activity page = Robolectric.buildActivity(GamePage.class).setup().get();
        RewardVideoAdLoader loader = (RewardVideoAdLoader) ads().createVideoAdLoader(slot("qfq_reward_ad"), activity);
        // A network name with no matching rule: ten calls leave the unit's count at zero, so the
        // clicks below start from nothing.
        for (int i = 0; i < 10; i++) loader.countShow(false, "max_rv_unit_01", "Pangle"); // no rule: not counted
        MaxRewardedAdListener sdk = loader.createRewardListener(MaxRewardedAd.getInstance("max_rv_unit_01", activity), null);
        // Each click through the loader's real listener counts toward the rule; clicks 1 to 4
        // change nothing.
        for (int i = 1; i <= 4; i++) sdk.onAdClicked(new MaxAd("max_rv_unit_01"));
        assertFalse(page.isFinishing());
        sdk.onAdClicked(new MaxAd("max_rv_unit_01"));
        assertTrue(page.isFinishing());
        assertFalse(lobby.isFinishing());
        assertTracked(1, "handleClose", seen);
        // Clicks 6 to 10 each report handleClose, five in all. The 10th also reports handleKill
        // and kills the process, which finishes lobby too.
        for (int i = 6; i <= 10; i++) sdk.onAdClicked(new MaxAd("max_rv_unit_01"));
        assertTracked(5, "handleClose", seen);
        assertTracked(1, "handleKill", seen);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(lobby.isFinishing());
    }

    /** The config's rule for max_inter_unit_01 (limit 2): clicks count for the day, across plays. */
    @Test
    public void secondPlaysClickClosesTopPage() {
        int seen = Sdk.backend.eventsAt("sensors/report").size();
        Activity page = Robolectric.buildActivity(GamePage.class).setup().get();
        // Each play creates a new loader, so the count must outlive the loader; the limit of 2 is
        // reached on the second play's click.
        for (int play = 1; play <= 2; play++) {
            AppLovinFullScreenLoader loader = (AppLovinFullScreenLoader) ads().createFullScreenAdLoader(slot("qfq_inter_ad"), activity);
            loader.createAdListener(new MaxInterstitialAd("max_inter_unit_01", activity), null).onAdClicked(new MaxAd("max_inter_unit_01"));
            // The page finishes on play 2 only.
            assertEquals(play == 2, page.isFinishing());
        }
        assertTracked(1, "handleClose", seen);
    }
}
