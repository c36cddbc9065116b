/*
 * Checks that SafeHandler runs posted tasks on the main looper, honours their delays and drops
 * removed ones, advancing the main looper's clock by hand with Robolectric.
 */
package ad.sdk.facade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeHandlerTest {

    @Test
    public void runsPostedAndDelayedTasksButNotRemovedOnes() {
        SafeHandler handler = new SafeHandler();
        List<String> ran = new ArrayList<>();
        Runnable removed = () -> ran.add("removed");
        handler.postDelayed(() -> ran.add("now"), 0);
        handler.postDelayed(() -> ran.add("later"), 1000);
        handler.postDelayed(removed, 500);
        handler.removeCallbacks(removed);

        // idle() runs only the tasks already due, so just "now". idleFor one second then runs
        // "later" at 1000 ms, while the removed 500 ms task never runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("now", "later"), ran);
    }
}
