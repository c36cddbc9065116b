/*
 * Drives coin and cash changes through QfqPropertyWorkUtil and checks what CoinManager's queued
 * jobs upload and the local totals they leave. Requests are read from the backend's per-path event
 * log and CoinManager's own log lines. Each helper waits with Sdk.idleUntil: login waits for a
 * stored user, and syncCoins forces a coin upload and waits for both a new request and the
 * expected total. Coin changes wait for a sync while cash changes upload as they are added. Failed
 * uploads are kept and sent again with a re-upload remark, except deducts answered with
 * STATUS_NOT_ENOUGH.
 */
package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqUserManager;
import com.tortaren.sdk.tool.inner.QfqPropertyWorkUtil;
import com.tortaren.sdk.tool.model.QfqUserInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.backend.BackendServer;
import support.Sdk;

/**
 * Coins and cash through QfqPropertyWorkUtil, run as CoinManager jobs on the job queue, against
 * the accounts the backend stand-in keeps per user token. Each test uses its own coin types, as
 * CoinManager is one instance for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinManagerTest {
    static final String COIN_REWARD = "PropertyChange/MemberGameCoinReward";
    static final String COIN_DEDUCT = "PropertyChange/MemberGameCoinDeduct";
    static final String CASH_REWARD = "PropertyChange/MemberCashReward";
    static final String CASH_DEDUCT = "PropertyChange/MemberCashDeduct";

    public static QfqUserInfo login(String id) {
        QfqUserInfo[] user = new QfqUserInfo[1];
        // A failed login throws AssertionError from the callback instead of leaving the wait to
        // time out silently.
        QfqAdSdk.getUserManager().login(id, new QfqUserManager.UserListener() {
            @Override
            public void loginFailed(String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void loginSucceed(QfqUserInfo userInfo, String response) {
                user[0] = userInfo;
            }
        });
        assertTrue(Sdk.idleUntil(() -> user[0] != null, 20));
        return user[0];
    }

    static double coin(int type) {
        return QfqPropertyWorkUtil.getPropertyCoin(type);
    }

    static double cash() {
        return QfqPropertyWorkUtil.getPropertyCash();
    }

    static int sent(String path) {
        return Sdk.backend().eventsAt(path).size();
    }

    static BackendServer.Request last(String path) {
        List<BackendServer.Request> at = Sdk.backend().eventsAt(path);
        return at.get(at.size() - 1);
    }

    /** True once CoinManager has handled an upload answer with this status (it logs each). */
    static boolean answered(String job, int status) {
        // Matches CoinManager's exact log line "<job> onResponse: <status>", so the count only
        // grows once an answer has been handled.
        return logged(job + " onResponse: " + status) > 0;
    }

    /** How many times CoinManager has logged this message. */
    static long logged(String message) {
        return ShadowLog.getLogsForTag(CoinManager.LOG_TAG).stream().filter(log -> log.msg.equals(message)).count();
    }

    /** Uploads the pending coins; true once path got a new upload and the total is as given. */
    static boolean syncCoins(String path, int type, double total) {
        int before = sent(path);
        // The upload runs as a queued job, so the wait checks for both a new request at path and
        // the settled total.
        new QfqPropertyWorkUtil().syncCoinWithService(false);
        return Sdk.idleUntil(() -> sent(path) > before && coin(type) == total, 20);
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        Sdk.awaitInit();
    }

    /** The sync jobs add themselves again every 5 minutes of real time: stop this start's queue. */
    @After
    public void stopJobs() {
        CoinManager.getInstance().jobManager.stop();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void coinChangesMergePerTypeAndCountBeforeUpload() {
        login("gina");
        int uploads = sent(COIN_REWARD);
        // Locally, type 11 holds 10 + 5 - 4 = 11 and type 12 holds 3 before any upload.
        QfqPropertyWorkUtil.addCoinWork(10, "level", 11);
        QfqPropertyWorkUtil.addCoinWork(5, "bonus", 11);
        QfqPropertyWorkUtil.deductCoinWork(4, "shop", 11);
        QfqPropertyWorkUtil.addCoinWork(3, "level", 12);
        Sdk.idleUntil(() -> coin(11) == 11 && coin(12) == 3, 20);
        assertEquals(11, coin(11), 0);
        assertEquals(3, coin(12), 0);
        // No upload yet: coin changes wait for a sync.
        assertEquals(uploads, sent(COIN_REWARD));

        assertTrue(syncCoins(COIN_REWARD, 11, 11));
        // One sync sends one reward upload per type, two in total.
        assertTrue(Sdk.idleUntil(() -> sent(COIN_REWARD) == uploads + 2, 20));
        BackendServer.Request type11 = Sdk.backend().eventsAt(COIN_REWARD).stream()
                .filter(r -> r.param("gamecointype").equals("11")).findFirst().get();
        // The type 11 upload carries the net sum, 11, and joins the remarks in order of the
        // changes.
        assertEquals("11.0", type11.param("gamecoin"));
        assertEquals("level,bonus,shop", type11.param("remark"));
        // Logging in again returns the backend's balance: 11 for type 11 plus 3 for type 12 gives
        // 14.
        assertEquals(14, login("gina").getCoin());
    }

    @Test
    public void deductUploadsToDeductPathOfTheUsersAccount() {
        login("hank");
        QfqPropertyWorkUtil.addCoinWork(8, "win", 21);
        // Adds and deducts on one type go to separate paths: +8 as a reward, then -3 as a deduct,
        // leaving 5.
        assertTrue(syncCoins(COIN_REWARD, 21, 8));
        QfqPropertyWorkUtil.deductCoinWork(3, "spend", 21);
        assertTrue(syncCoins(COIN_DEDUCT, 21, 5));
        BackendServer.Request deduct = last(COIN_DEDUCT);
        assertEquals("3.0", deduct.param("gamecoin"));
        assertEquals("21", deduct.param("gamecointype"));
        // Uploads carry the current token, which ties them to the logged-in user's account.
        assertEquals(AdSdkManager.getInstance().getToken(), deduct.param("_token"));
    }

    @Test
    public void cashChangesUploadAndTotalIsTheUsersBalance() {
        login("ivy");
        QfqPropertyWorkUtil.addCashWork(2.5, "win");
        assertTrue(Sdk.idleUntil(() -> cash() == 2.5, 20));
        // Cash is uploaded without any explicit sync, with the amount and remark as given.
        assertEquals("2.5", last(CASH_REWARD).param("cash"));
        assertEquals("win", last(CASH_REWARD).param("remark"));
        QfqPropertyWorkUtil.deductCashWork(1, "buy");
        assertTrue(Sdk.idleUntil(() -> cash() == 1.5, 20));
        assertEquals("1.0", last(CASH_DEDUCT).param("cash"));

        // After switching users the total is jack's own balance: 4, not 1.5 + 4.
        login("jack");
        QfqPropertyWorkUtil.addCashWork(4, "win");
        assertTrue(Sdk.idleUntil(() -> cash() == 4, 20));
    }

    @Test
    public void failedCoinUploadIsRetriedButStatus104IsNot() {
        login("kate");
        int deducts = sent(COIN_DEDUCT);
        // While reward uploads fail, the local total still reaches 6; once they are restored, the
        // next sync resends 6 with the re-upload remark.
        Sdk.backend().setStatus(COIN_REWARD, 500);
        QfqPropertyWorkUtil.addCoinWork(6, "win", 31);
        assertTrue(syncCoins(COIN_REWARD, 31, 6));
        Sdk.backend().setStatus(COIN_REWARD, 0);
        assertTrue(syncCoins(COIN_REWARD, 31, 6));
        assertEquals("Error，re-upload", last(COIN_REWARD).param("remark"));
        assertEquals("6.0", last(COIN_REWARD).param("gamecoin"));

        // Deducting 10 from 6 is answered with STATUS_NOT_ENOUGH. Exactly one deduct is sent and
        // the total stays 6, so the change is dropped rather than retried.
        QfqPropertyWorkUtil.deductCoinWork(10, "shop", 31);
        new QfqPropertyWorkUtil().syncCoinWithService(false);
        assertTrue(Sdk.idleUntil(() -> answered("CoinUploadJob", BackendServer.STATUS_NOT_ENOUGH), 20));
        assertEquals(deducts + 1, sent(COIN_DEDUCT));
        assertEquals("a 104 deduct is not kept for retry", 6, coin(31), 0);
    }

    @Test
    public void failedCashUploadIsRetriedButStatus104IsNot() {
        login("liam");
        int rewards = sent(CASH_REWARD);
        int deducts = sent(CASH_DEDUCT);
        QfqPropertyWorkUtil.addCashWork(3, "win");
        assertTrue(Sdk.idleUntil(() -> cash() == 3, 20));
        // The 2 added while rewards fail stays in the local total of 5 and is kept for a resend.
        Sdk.backend().setStatus(CASH_REWARD, 500);
        QfqPropertyWorkUtil.addCashWork(2, "win");
        assertTrue(Sdk.idleUntil(() -> cash() == 5, 20));
        Sdk.backend().setStatus(CASH_REWARD, 0);

        QfqPropertyWorkUtil.deductCashWork(9, "shop");
        assertTrue(Sdk.idleUntil(() -> answered("CashUploadJob", BackendServer.STATUS_NOT_ENOUGH), 20));
        assertEquals(deducts + 1, sent(CASH_DEDUCT));
        assertEquals("a 104 deduct is not kept for retry", 5, cash(), 0);
        // Rewards so far: +1 for the 3, +2 for the failed 2, and this sync adds +3, resending 2
        // with the re-upload remark.
        new QfqPropertyWorkUtil().syncCashWithService(false);
        assertTrue(Sdk.idleUntil(() -> sent(CASH_REWARD) == rewards + 3 && cash() == 5, 20));
        assertEquals("Error，re-upload", last(CASH_REWARD).param("remark"));
        assertEquals("2.0", last(CASH_REWARD).param("cash"));

        // a sync that fails keeps the cash it took for the next one
        QfqPropertyWorkUtil.addCashWork(1, "win");
        // Adding 1 succeeds as reward upload 4, bringing the total to 6.
        assertTrue(Sdk.idleUntil(() -> sent(CASH_REWARD) == rewards + 4 && cash() == 6, 20));
        Sdk.backend().setStatus(CASH_REWARD, 500);
        QfqPropertyWorkUtil.addCashWork(4, "win");
        assertTrue(Sdk.idleUntil(() -> cash() == 10, 20));
        new QfqPropertyWorkUtil().syncCashWithService(false);
        // The 4 fails as upload 5 and the sync fails again as upload 6, yet the total stays at 10.
        assertTrue(Sdk.idleUntil(() -> sent(CASH_REWARD) == rewards + 6 && cash() == 10, 20));
        Sdk.backend().setStatus(CASH_REWARD, 0);
        // and so does one that can't reach the backend
        Sdk.stopBackend();
        long runs = logged("onRun: CashUploadJob");
        new QfqPropertyWorkUtil().syncCashWithService(false);
        // With the backend stopped, the job still runs (its onRun is logged) and the total stays
        // at 10.
        assertTrue(Sdk.idleUntil(() -> logged("onRun: CashUploadJob") > runs && cash() == 10, 20));
    }

    @Test
    public void memberAssetSyncShowsOnlyTheLoggedInUsersBalances() {
        login("mia");
        // mia gets 9 of type 41 and 2 of type 42; noah gets 4 of type 41 only.
        QfqPropertyWorkUtil.addCoinWork(9, "win", 41);
        QfqPropertyWorkUtil.addCoinWork(2, "win", 42);
        assertTrue(syncCoins(COIN_REWARD, 41, 9));
        login("noah");
        QfqPropertyWorkUtil.addCoinWork(4, "win", 41);
        assertTrue(syncCoins(COIN_REWARD, 41, 4));

        login("mia");
        // syncMemberAsset replaces the local totals with the logged-in user's balances.
        QfqPropertyWorkUtil.syncMemberAsset();
        assertTrue(Sdk.idleUntil(() -> coin(41) == 9 && coin(42) == 2, 20));
        login("noah");
        QfqPropertyWorkUtil.syncMemberAsset();
        // The result is ignored so that the assertions below show which value differs.
        Sdk.idleUntil(() -> coin(41) == 4 && coin(42) == 0, 20);
        assertEquals(4, coin(41), 0);
        // Switching to noah must clear type 42, which only mia has.
        assertEquals("mia's type 42 is not noah's", 0, coin(42), 0);
    }

    @Test
    public void syncUploadsEveryChangeAddedBeforeItExactlyOnce() {
        login("olga");
        int before = sent(COIN_REWARD);
        long answers = logged("CoinUploadJob onResponse: 0");
        // Each of the 20 syncs follows two +1 changes. Every sync sends exactly one upload, and no
        // change may be sent twice or lost, so the backend ends at 40.
        for (int i = 0; i < 20; i++) {
            QfqPropertyWorkUtil.addCoinWork(1, "tap", 51);
            QfqPropertyWorkUtil.addCoinWork(1, "tap", 51);
            new QfqPropertyWorkUtil().syncCoinWithService(false);
        }
        // the uploads may be answered out of order, so the local total may be an earlier one
        assertTrue(Sdk.idleUntil(() -> sent(COIN_REWARD) == before + 20 && logged("CoinUploadJob onResponse: 0") == answers + 20, 30));
        assertEquals(40, login("olga").getCoin());
    }
}
