/*
 * Runs after a full start and exercises the API manager from QfqAdSdk.qfqInnerApiManager() and the
 * app update manager against the backend. Answer keeps whichever of the two listener calls fires,
 * and await() idles until one has. The backend echoes each request's method, path and parameters
 * under "model", which the request tests read back. The other tests cover user cash and coin
 * across login and logout, whether the app is open from turn values, and the update offer by
 * installed version.
 */
package com.tortaren.sdk.tool.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.inner.entities.QfqAppUpdateInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.manager.SpUtil;
import app.init.AdSdkManager;
import app.init.CoinManagerTest;
import support.Sdk;

/** QfqAdSdk.qfqInnerApiManager() and the app update check, after a full start. */
@RunWith(RobolectricTestRunner.class)
public class QfqInnerApiManagerImpTest {

    /** What one request handed to its listener. */
    static class Answer implements QfqInnerApiManager.QfqRespListener {
        /**
         * Set by onResponse; await() treats either this or error as the end of the request.
         */
        JSONObject response;
        String error;

        @Override
        public void onResponse(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(String error) {
            this.error = error;
        }

        Answer await() {
            // Fails with "no answer" if neither listener method ran within the idle limit of 20.
            assertTrue("no answer", Sdk.idleUntil(() -> response != null || error != null, 20));
            return this;
        }
    }

    static QfqInnerApiManager api() {
        // The manager is fetched from QfqAdSdk on each call rather than held in a field.
        return QfqAdSdk.qfqInnerApiManager();
    }

    @Before
    public void start() {
        // Recorded Unity messages are shared by the whole run, so they are cleared before each
        // test.
        UnityPlayer.messages.clear();
        Sdk.awaitInit();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void getPostAndPutSendToThePathAndHandOnTheAnswer() throws Exception {
        Answer get = new Answer();
        // Only this request passes a version ("2.1"); it comes back as the versionName parameter,
        // next to the caller's lv.
        api().getQfqDataWithPath("2.1", "game/level", new JSONObject().put("lv", 3), get);
        Answer post = new Answer();
        api().postQfqDataWithPath(null, "game/score", new JSONObject().put("score", 90), post);
        Answer put = new Answer();
        api().putQfqDataWithPath(null, "game/name", new JSONObject().put("name", "Kit"), put);

        JSONObject model = get.await().response.getJSONObject("model");
        assertEquals("GET", model.getString("method"));
        assertEquals("game/level", model.getString("path"));
        assertEquals("3", model.getJSONObject("param").getString("lv"));
        assertEquals("2.1", model.getJSONObject("param").getString("versionName"));
        // The _sign sent must equal what SdkUtilitiesTest.signOf computes over the same
        // parameters.
        assertEquals(SdkUtilitiesTest.signOf(model.getJSONObject("param")), model.getJSONObject("param").getString("_sign"));
        model = post.await().response.getJSONObject("model");
        assertEquals("POST game/score 90", model.getString("method") + " " + model.getString("path") + " " + model.getJSONObject("param").getInt("score"));
        model = put.await().response.getJSONObject("model");
        assertEquals("PUT game/name Kit", model.getString("method") + " " + model.getString("path") + " " + model.getJSONObject("param").getString("name"));
    }

    @Test
    public void failedRequestsHandOnTheErrorMessage() {
        // With config answers off, the backend answers 503 on adconfig for all three methods.
        // Answers are switched back on before the asserts, so a failed assert does not leave the
        // backend refusing configs for the other tests.
        Sdk.backend().setConfigAnswers(false);
        Answer get = new Answer();
        api().getQfqDataWithPath(null, "adconfig", null, get);
        Answer post = new Answer();
        api().postQfqDataWithPath(null, "adconfig", null, post);
        Answer put = new Answer();
        api().putQfqDataWithPath(null, "adconfig", null, put);
        get.await();
        post.await();
        put.await();
        Sdk.backend().setConfigAnswers(true);
        // The error message starts with the status and the method, e.g. "HTTP 503 GET".
        assertTrue(get.error, get.error.startsWith("HTTP 503 GET"));
        assertTrue(post.error, post.error.startsWith("HTTP 503 POST"));
        assertTrue(put.error, put.error.startsWith("HTTP 503 PUT"));
    }

    @Test
    public void userCashAndCoinFollowTheLoggedInUser() {
        CoinManagerTest.login("frank");
        QfqPropertyWorkUtil.addCashWork(2.5, "win");
        // Waits for the cash reward request to reach the backend and for the local cash to read
        // 2.5. The second login then checks the amount holds for the same user after a fresh
        // login.
        assertTrue(Sdk.idleUntil(() -> Sdk.backend().eventsAt("PropertyChange/MemberCashReward").size() == 1
                && QfqPropertyWorkUtil.getPropertyCash() == 2.5, 20));
        CoinManagerTest.login("frank");
        assertEquals(2.5, api().getUserCash(), 0);

        api().refreshUserCash(7.25);
        api().refreshUserCoin(40);
        assertEquals(7.25, api().getUserCash(), 0);
        assertEquals(40, QfqAdSdk.getUserManager().getUser().getCoin());

        // After logout, refreshes are expected to be ignored, so cash reads 0 rather than 1.
        QfqAdSdk.getUserManager().logout();
        api().refreshUserCash(1);
        api().refreshUserCoin(1);
        assertEquals(0, api().getUserCash(), 0);
    }

    @Test
    public void appOpenFollowsConfigTurnThenStoredTurn() {
        assertTrue(api().isSdkReady());
        assertTrue(api().isAppOpen());

        // The config is loaded at turn 0. Moving the backend to turn 1 afterwards does not reopen
        // the app, so isAppOpen goes by the loaded config, not by the backend's current turn.
        Sdk.backend().setTurn(0);
        boolean[] loaded = new boolean[1];
        AdSdkManager.getInstance().requestAdConfigWithCallback(new QfqInitializeCallback() {
            @Override
            public void onQfqInitSucceed() {
                loaded[0] = true;
            }

            @Override
            public void onQfqInitFailed(String msg) {
            }
        });
        assertTrue(Sdk.idleUntil(() -> loaded[0], 20));
        Sdk.backend().setTurn(1);
        assertFalse(api().isAppOpen());

        // A stored qfq_turn of 2 is expected to open the app again, despite the loaded turn 0.
        SpUtil.putInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 2);
        assertTrue(api().isAppOpen());
    }

    /** The served latest version is 1.0.0: offered to an app at 0.9.0, not to one at 9.9.9. */
    @Test
    public void appUpdateOffersTheLatestVersionToAnOlderAppOnly() {
        Context app = AdSdkManager.getInstance().getContext();
        QfqAppUpdateInfo.AppUpdateModel[] got = new QfqAppUpdateInfo.AppUpdateModel[2];
        boolean[] called = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // Copies i into an effectively final local so the callback can index its own slot.
            int at = i;
            // The versionName is changed through Robolectric's package info before each check, so
            // the manager reads 0.9.0 on the first pass and 9.9.9 on the second.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = i == 0 ? "0.9.0" : "9.9.9";
            new QfqAppUpdateManagerImp().checkAppUpdateInfo(model -> {
                got[at] = model;
                called[at] = true;
            });
            assertTrue(Sdk.idleUntil(() -> called[at], 20));
        }
        assertEquals("1.0.0", got[0].getVersionName());
        assertEquals(1, got[0].getVersionCode());
        assertFalse(got[0].isForce());
        // The first update request is a GET carrying the installed version 0.9.0 as _av.
        assertEquals("GET 0.9.0", Sdk.backend().eventsAt("appupdate").get(0).method + " " + Sdk.backend().eventsAt("appupdate").get(0).param("_av"));
        // A null model at 9.9.9 means no update is offered to an app newer than 1.0.0.
        assertNull(got[1]);
    }
}
