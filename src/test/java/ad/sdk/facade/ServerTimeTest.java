/*
 * Tests ServerTime against the backend, which answers with its time shifted by a set offset. Setup
 * first drops the receiver an earlier init registered, then calls ServerTime.init again as if in a
 * new process and waits for its sync callback. Tests compare ServerTime's offset over System time
 * with the backend's offset, allowing 5 seconds. After each test the offset is reset to 0.
 */
package ad.sdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;
import support.Sdk;

/** ServerTime: the backend's time at init, and one re-sync after time or time-zone broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {
    private static final long HOUR = 3_600_000L;
    private BackendServer backend;
    private Application app;

    @Before
    public void init() {
        UnityPlayer.messages.clear();
        backend = Sdk.backend();
        Sdk.awaitInit();
        app = RuntimeEnvironment.getApplication();
        backend.setTimeOffset(HOUR);
        // as in a new process: init registers its receiver again and syncs
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; clearing the field afterwards lets init register it again.
            app.unregisterReceiver(ServerTime.timeChangeReceiver);
        } catch (IllegalArgumentException e) {
            // not registered in this sandbox
        }
        ServerTime.timeChangeReceiver = null;
        boolean[] synced = {false};
        ServerTime.init(app, () -> synced[0] = true);
        assertTrue(Sdk.idleUntil(() -> synced[0], 10));
    }

    @After
    public void resetBackend() {
        backend.setTimeOffset(0);
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
        UnityPlayer.messages.clear();
    }

    private static long offset() {
        return ServerTime.currentTimeMillis() - System.currentTimeMillis();
    }

    @Test
    public void initTakesTheBackendTime() {
        // The 5-second tolerance covers request time and clock drift.
        assertEquals(HOUR, offset(), 5000);
    }

    @Test
    public void timeOrZoneBroadcastsResyncOnce() {
        int syncs = backend.eventsAt("servertime").size();
        // The two broadcasts come 300 ms apart. The offset must flip to minus one hour, and at
        // most one extra servertime request may follow, so both broadcasts lead to a single sync.
        backend.setTimeOffset(-HOUR);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(Sdk.idleUntil(() -> Math.abs(offset() + HOUR) < 5000, 10));
        // Expected false: no second extra servertime request appears within 2 idle units.
        assertFalse(Sdk.idleUntil(() -> backend.eventsAt("servertime").size() > syncs + 1, 2));
    }
}
