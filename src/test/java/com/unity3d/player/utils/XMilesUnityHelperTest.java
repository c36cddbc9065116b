/*
 * Tests XMilesUnityHelper's audit status and its event reports against the backend. The status is
 * the config turn, or the stored "qfq_turn" when that turn is 0. refreshAuditStatus returns the
 * status and sends OnSdkAuditCallBack. When the status is 0 it also polls the attribution
 * endpoint, reloads the config once the turn changes, and reports start, then success or fail.
 * Every backend setting a test changes is put back in @After, and the attribution listeners are
 * cleared so polling from one test cannot reach the next.
 */
package com.unity3d.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ad.manager.SpUtil;
import app.init.AdSdkManager;

import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtilTest;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import support.Sdk;

/**
 * Unity's audit status (turn from the config or the store, the attribution refresh, the tr check)
 * and event reports.
 */
@RunWith(RobolectricTestRunner.class)
public class XMilesUnityHelperTest {
    private static final String START = "SDKGaming|SDKCallBack|refreshAuditStatus|start";
    private static final String SUCCESS = "SDKGaming|SDKCallBack|refreshAuditStatus|success";
    private static final String FAIL = "SDKGaming|SDKCallBack|refreshAuditStatus|fail";
    private BackendServer backend;
    private Activity activity;

    @Before
    public void init() {
        // Cleared before init, and again after it, so only messages from the test body are
        // compared.
        UnityPlayer.messages.clear();
        backend = Sdk.backend();
        activity = Sdk.awaitInit();
        UnityPlayer.messages.clear();
    }

    @After
    public void resetBackend() {
        backend.setTurn(1);
        backend.setAdTurn(1);
        backend.setBadTr(false);
        backend.setAttributionInterval(30);
        backend.setStatus("attribution", 0);
        backend.setConfigAnswers(true);
        // Removes listeners left by refreshes, so a test's polling cannot send messages during
        // later tests.
        AdSdkManager.getInstance().attributionListeners.clear();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
        UnityPlayer.messages.clear();
    }

    private int attributionAsks() {
        return backend.eventsAt("attribution").size();
    }

    @Test
    public void auditStatusIsTheConfigTurnAndNoRefreshStarts() {
        int asked = attributionAsks();
        assertEquals(1, XMilesUnityHelper.getAuditStatus());
        // With a nonzero turn, refresh sends only the audit callback and asks attribution nothing
        // within 2 seconds.
        assertEquals(1, XMilesUnityHelper.refreshAuditStatus());
        assertEquals(List.of("SDKGaming|OnSdkAuditCallBack|1"), UnityPlayer.messages);
        assertFalse(Sdk.idleUntil(() -> attributionAsks() > asked, 2));
    }

    @Test
    public void configTurnZeroFallsBackToTheStoredTurn() {
        backend.setTurn(0);
        // The reload must succeed, shown by a null return, before the new turn can be read.
        assertNull(QfqInnerEventUtilTest.reload());
        assertEquals(0, XMilesUnityHelper.getAuditStatus());
        // a turn stored by an earlier launch
        SpUtil.putInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 3);
        // The stored value is used because the config turn is 0.
        assertEquals(3, XMilesUnityHelper.getAuditStatus());
    }

    @Test
    public void turnZeroPollsAttributionUntilTheBackendTurnChanges() {
        backend.setTurn(0);
        // A 1-second interval lets at least three attribution polls happen within 10 seconds.
        backend.setAttributionInterval(1);
        assertNull(QfqInnerEventUtilTest.reload());
        int asked = attributionAsks();
        int configs = backend.eventsAt("adconfig").size();
        assertEquals(0, XMilesUnityHelper.refreshAuditStatus());
        assertEquals(List.of("SDKGaming|OnSdkAuditCallBack|0", START), UnityPlayer.messages);
        assertTrue("polled again", Sdk.idleUntil(() -> attributionAsks() >= asked + 3, 10));
        assertFalse(Sdk.unityGot(SUCCESS));
        // Once the backend turn changes, success arrives after exactly one more config request,
        // and the status becomes the new turn, 2.
        backend.setTurn(2);
        assertTrue(Sdk.idleUntil(() -> Sdk.unityGot(SUCCESS), 10));
        assertEquals(configs + 1, backend.eventsAt("adconfig").size());
        assertEquals(2, XMilesUnityHelper.getAuditStatus());
    }

    @Test
    public void negativeIntervalStopsPollingAndSendsFail() {
        backend.setTurn(0);
        // A negative interval allows one attribution request and no second one in 40 seconds, then
        // fail.
        backend.setAttributionInterval(-1);
        assertNull(QfqInnerEventUtilTest.reload());
        int asked = attributionAsks();
        XMilesUnityHelper.refreshAuditStatus();
        assertTrue(Sdk.idleUntil(() -> attributionAsks() == asked + 1, 10));
        assertFalse(Sdk.idleUntil(() -> attributionAsks() > asked + 1, 40));
        assertEquals(List.of("SDKGaming|OnSdkAuditCallBack|0", START, FAIL), UnityPlayer.messages);
    }

    @Test
    public void attributionErrorOrFailedConfigReloadSendsFail() {
        backend.setTurn(0);
        assertNull(QfqInnerEventUtilTest.reload());
        // An error status from attribution ends the refresh with fail.
        backend.setStatus("attribution", 500);
        XMilesUnityHelper.refreshAuditStatus();
        assertTrue("status error", Sdk.idleUntil(() -> Sdk.unityGot(FAIL), 10));

        UnityPlayer.messages.clear();
        backend.setStatus("attribution", 0);
        backend.setTurn(1);
        // Attribution answers and the turn is nonzero, but the config reload fails, so fail is
        // sent and success is not.
        backend.setConfigAnswers(false);
        XMilesUnityHelper.refreshAuditStatus();
        assertTrue("config error", Sdk.idleUntil(() -> Sdk.unityGot(FAIL), 10));
        assertFalse(Sdk.unityGot(SUCCESS));
    }

    @Test
    public void trMismatchForcesTurnAndAdTurnToZero() {
        // A bad tr forces both turns to 0 even when the backend serves ad turn 2. A later good
        // reload restores them.
        backend.setAdTurn(2);
        backend.setBadTr(true);
        assertNull(QfqInnerEventUtilTest.reload());
        assertEquals(0, AdSdkManager.getInstance().getAdConfigModel().getTurn());
        assertEquals(0, QfqInnerEventUtil.getAdTurn());
        assertEquals(0, XMilesUnityHelper.getAuditStatus());

        backend.setBadTr(false);
        assertNull(QfqInnerEventUtilTest.reload());
        assertEquals(2, QfqInnerEventUtil.getAdTurn());
        assertEquals(1, XMilesUnityHelper.getAuditStatus());
    }

    @Test
    public void reportEventSendsTheSensorsEventAndAnswersOne() throws Exception {
        // The answer 1 is checked at once, with no wait, and the report carries the event name and
        // the JSON data.
        XMilesUnityHelper.reportEvent(activity, "level_end", "{\"level\":7}", "Report");
        assertTrue(Sdk.unityGot("SDKGaming|SDKCallBack|Report|1"));
        assertTrue(Sdk.idleUntil(() -> backend.eventsAt("sensors/report").size() == 1, 10));
        BackendServer.Request sent = backend.eventsAt("sensors/report").get(0);
        assertEquals("level_end", sent.param("eventName"));
        assertEquals(7, new JSONObject(sent.param("sensorData")).getInt("level"));
    }

    @Test
    public void reportEventWithBadJsonAnswersZeroAndSendsNothing() {
        int reports = backend.eventsAt("sensors/report").size();
        // Invalid JSON answers 0 at once and no report reaches the backend within 2 seconds.
        XMilesUnityHelper.reportEvent(activity, "level_end", "{level:", "Report");
        assertTrue(Sdk.unityGot("SDKGaming|SDKCallBack|Report|0"));
        assertFalse(Sdk.unityGot("SDKGaming|SDKCallBack|Report|1"));
        assertFalse(Sdk.idleUntil(() -> backend.eventsAt("sensors/report").size() > reports, 2));
    }

    @Test
    public void reportEventCBSendsTheAdjustEventAndAnswersOne() {
        // Answers 1 at once and sends the type and number as the Adjust event's parameters.
        XMilesUnityHelper.reportEventCB(activity, "12", "3", "Adjust");
        assertTrue(Sdk.unityGot("SDKGaming|SDKCallBack|Adjust|1"));
        assertTrue(Sdk.idleUntil(() -> backend.eventsAt("adjustevent").size() == 1, 10));
        BackendServer.Request sent = backend.eventsAt("adjustevent").get(0);
        assertEquals("12", sent.param("adjusteventtype"));
        assertEquals("3", sent.param("number"));
    }
}
