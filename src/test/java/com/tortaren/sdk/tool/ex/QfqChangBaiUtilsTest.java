/*
 * Starts the SDK against the backend before each test, after clearing recorded Unity messages. It
 * then checks that QfqChangBaiUtils.refreshAttribution succeeds only once the backend's turn
 * changes. It also checks that adJustTrack and QfqAdJustUtil.trackEvent each reach their own
 * target.
 */
package com.tortaren.sdk.tool.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.tortaren.sdk.tool.inner.QfqAdJustUtil;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtilTest;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import support.Sdk;

/** QfqChangBaiUtils.refreshAttribution and adJustTrack, and QfqAdJustUtil.trackEvent. */
@RunWith(RobolectricTestRunner.class)
public class QfqChangBaiUtilsTest {
    private BackendServer backend;

    @Before
    public void init() {
        UnityPlayer.messages.clear();
        backend = Sdk.backend();
        Sdk.awaitInit();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void refreshAttributionSucceedsWhenTheBackendTurnChanges() {
        // Turn 0 with an attribution interval of 1, applied through reload(), is the state in
        // which a refresh keeps polling. Moving the backend to turn 1 lets the listener succeed,
        // and the utility's turn follows to 1.
        backend.setTurn(0);
        backend.setAttributionInterval(1);
        assertNull(QfqInnerEventUtilTest.reload());
        List<String> got = new ArrayList<>();
        QfqChangBaiUtils.refreshAttribution(QfqInnerEventUtilTest.recorder("cb", got));
        backend.setTurn(1);
        assertTrue(Sdk.idleUntil(() -> !got.isEmpty(), 10));
        assertEquals(List.of("cb ok"), got);
        assertEquals(1, QfqChangBaiUtils.getTurn());
    }

    @Test
    public void adJustTrackReportsToTheBackendAndTrackEventToAdjust() {
        QfqChangBaiUtils.adJustTrack(2, 5);
        QfqAdJustUtil.trackEvent("tok123");
        // trackEvent hands the token to Adjust at once, while adJustTrack reaches the backend
        // asynchronously. So the first check reads the last Adjust event and the second waits for
        // exactly one adjustevent request, with type 2 and number 5 sent as strings.
        assertEquals("tok123", Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1));
        assertTrue(Sdk.idleUntil(() -> backend.eventsAt("adjustevent").size() == 1, 10));
        BackendServer.Request sent = backend.eventsAt("adjustevent").get(0);
        assertEquals("2", sent.param("adjusteventtype"));
        assertEquals("5", sent.param("number"));
    }
}
