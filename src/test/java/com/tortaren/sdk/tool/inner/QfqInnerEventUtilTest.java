/*
 * Starts the SDK before each test. After each test it sets the backend back to turn 1, an
 * attribution interval of 30 and config answers on, so the tests see the same backend wherever
 * they run. reload() and recorder() are also used from QfqChangBaiUtilsTest. reload() turns the
 * callback into a return value, and recorder() logs each listener outcome by name.
 */
package com.tortaren.sdk.tool.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import support.Sdk;

/** QfqInnerEventUtil.refreshAttribution and reloadAdConfig against the backend. */
@RunWith(RobolectricTestRunner.class)
public class QfqInnerEventUtilTest {
    private BackendServer backend;

    @Before
    public void init() {
        UnityPlayer.messages.clear();
        backend = Sdk.backend();
        Sdk.awaitInit();
    }

    @After
    public void resetBackend() {
        // Turn 1 is also the value the failing-reload test expects to be kept.
        backend.setTurn(1);
        backend.setAttributionInterval(30);
        backend.setConfigAnswers(true);
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
        UnityPlayer.messages.clear();
    }

    /** Reloads the config through QfqInnerEventUtil; null on success, else the error. */
    public static String reload() {
        // Slot 0 marks success and slot 1 holds the error. String.valueOf turns a null error into
        // "null", so a failure still returns non-null.
        String[] result = new String[2];
        QfqInnerEventUtil.reloadAdConfig(new QfqInitializeCallback() {
            @Override
            public void onQfqInitSucceed() {
                result[0] = "ok";
            }

            @Override
            public void onQfqInitFailed(String error) {
                result[1] = String.valueOf(error);
            }
        });
        // Fails if neither callback fired within the idle limit of 10.
        assertTrue(Sdk.idleUntil(() -> result[0] != null || result[1] != null, 10));
        return result[1];
    }

    /** A listener that adds "name ok" or "name error" to got. */
    public static QfqInnerEventUtil.RefreshAttributionListener recorder(String name, List<String> got) {
        return new QfqInnerEventUtil.RefreshAttributionListener() {
            @Override
            public void onSuccess() {
                got.add(name + " ok");
            }

            @Override
            public void onError(String error) {
                got.add(name + " error");
            }
        };
    }

    @Test
    public void reloadAdConfigAppliesTheBackendConfig() {
        // A successful reload is expected to take the backend's turn 2 into the utility.
        backend.setTurn(2);
        assertNull(reload());
        assertEquals(2, QfqInnerEventUtil.getTurn());
    }

    @Test
    public void reloadAdConfigReportsAnUnansweredConfigAndKeepsTheOldOne() {
        backend.setConfigAnswers(false);
        assertNotNull(reload());
        // The refused reload leaves the turn at 1 from the last good config.
        assertEquals(1, QfqInnerEventUtil.getTurn());
    }

    @Test
    public void refreshAttributionListenersShareOneRequestAndGetSuccess() {
        backend.setTurn(0);
        backend.setAttributionInterval(1);
        assertNull(reload());
        // Counts earlier attribution requests, so the next check sees only new ones.
        int asked = backend.eventsAt("attribution").size();
        List<String> got = new ArrayList<>();
        QfqInnerEventUtil.refreshAttribution(recorder("a", got));
        QfqInnerEventUtil.refreshAttribution(recorder("b", got));
        // Two listeners registered back to back must cause one request, asked + 1, not two.
        assertTrue(Sdk.idleUntil(() -> backend.eventsAt("attribution").size() == asked + 1, 10));
        // The turn changes only after the request is in, so both listeners must wait for it. Both
        // then succeed in registration order, and the utility takes turn 2.
        backend.setTurn(2);
        assertTrue(Sdk.idleUntil(() -> got.size() == 2, 10));
        assertEquals(List.of("a ok", "b ok"), got);
        assertEquals(2, QfqInnerEventUtil.getTurn());
    }

    @Test
    public void refreshAttributionIsNotRequestedWhenTurnIsSet() {
        int asked = backend.eventsAt("attribution").size();
        List<String> got = new ArrayList<>();
        QfqInnerEventUtil.refreshAttribution(recorder("a", got));
        // At turn 1 no request and no callback may appear during the whole idle window of 3.
        assertFalse(Sdk.idleUntil(() -> backend.eventsAt("attribution").size() > asked || !got.isEmpty(), 3));
    }
}
