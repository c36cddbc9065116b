/*
 * Tests the back-to-app screen against the local backend. Before each test the SDK is initialised,
 * the game activity is started, and the test waits for init. It then notes how many sensors
 * reports already exist, so tracked() reads only the reports this test caused. openBackScreen
 * fires showBackDialog, checks the queued intent and launches the screen from it. Every controller
 * started goes into started so stopActivities can tear it down. topTaskIs sets the running-task
 * list that decides whether a return to the app counts.
 */
package com.tortaren.sdk.tool.ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.inner.SdkUtilitiesTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;
import support.Sdk;

/**
 * The back-to-app screen. The game's activity starts right after the Application, before the
 * config arrives; a test that needs the app in the background stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.utilities")
public class BackScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controllers still alive for teardown; gameToBackground removes the game's
     * controller first so stopActivities never pauses and destroys it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<Activity> gameActivity;
    private int reportsBefore;

    @Before
    public void start() {
        Sdk.backend();
        // A one-element array lets the init callback, created inside a lambda-style helper, flip a
        // flag this method can read.
        boolean[] done = {false};
        QfqAdSdk.init(app, SdkUtilitiesTest.config(), SdkUtilitiesTest.callback(done));
        gameActivity = Robolectric.buildActivity(Activity.class).setup();
        started.add(gameActivity);
        // Fails with "no init" if the callback has not flagged success within the idle limit of
        // 40.
        assertTrue("no init", Sdk.idleUntil(() -> done[0], 40));
        // Baseline index into the report list: earlier tests and this setup share the same
        // backend, so later checks slice from here.
        reportsBefore = Sdk.backend().eventsAt("sensors/report").size();
    }

    private void gameToBackground() {
        started.remove(gameActivity);
        // Stopping and destroying the game activity leaves no activity of the app in the
        // foreground, which the screen needs in order to stay open.
        gameActivity.pause().stop().destroy();
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    private QfqExBackActivity openBackScreen() {
        QfqInnerEventUtil.showBackDialog(app);
        // getNextStartedActivity pops the intent the SDK queued, and the screen is then built from
        // that same intent so it sees the same component and flags.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QfqExBackActivity.class.getName(), intent.getComponent().getClassName());
        // showBackDialog starts from the Application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for an activity started outside an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<QfqExBackActivity> controller = Robolectric.buildActivity(QfqExBackActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private boolean tracked(String event) {
        List<BackendServer.Request> reports = Sdk.backend().eventsAt("sensors/report");
        // Only reports after reportsBefore are searched, matched on their eventName parameter.
        return reports.subList(reportsBefore, reports.size()).stream().anyMatch(r -> event.equals(r.param("eventName")));
    }

    /** Whether event was tracked before a marker sent after it arrives. */
    private boolean trackedBeforeMark(String event) {
        QfqSensorsUtil.track("mark", null);
        // Waits for the marker with a limit of 10; an event sent before the marker is expected to
        // have arrived by then, so a false result means it was not sent.
        assertTrue(Sdk.idleUntil(() -> tracked("mark"), 10));
        return tracked(event);
    }

    private void topTaskIs(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // A null top leaves the task list empty, the case with no running task at all.
        if (top != null) tasks.add(task);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    @Test
    public void showsTheAppAndContentTapReturnsToIt() {
        // The game component is registered with a MAIN/LAUNCHER filter so the package manager can
        // resolve it as the app's launch activity, and it is then made the top task.
        ComponentName game = new ComponentName(app.getPackageName(), "com.tortaren.sdk.tool.activity.QfqAdLoadActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        topTaskIs(game);
        gameToBackground();

        QfqExBackActivity screen = openBackScreen();
        assertFalse(screen.isFinishing());
        assertEquals("Three Pigs Slot", ((TextView) screen.findViewById(R.id.qfqExBackAppName)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.qfqExBackIcon)).getDrawable());
        // A tap on the content is expected to finish the screen and report show, click and
        // succeeded; the wait is on succeeded, and the other two are then checked as already
        // present.
        screen.findViewById(R.id.qfqExBackContentLayout).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(Sdk.idleUntil(() -> tracked("callback_succeeded"), 10));
        assertTrue(tracked("callback_show") && tracked("callback_click"));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(game, back.getComponent());
        // REORDER_TO_FRONT brings an existing game activity forward instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void returnCountsOnlyWhenThisAppIsOnTop() {
        // With another app's activity on top, and then with no task at all, neither click should
        // count as a return.
        topTaskIs(new ComponentName("com.other.app", "com.other.app.MainActivity"));
        QfqExBackActivity.trackToBackAppClick(app);
        topTaskIs(null);
        QfqExBackActivity.trackToBackAppClick(app);
        assertFalse(trackedBeforeMark("callback_succeeded"));
    }

    @Test
    public void outerAreaAndCloseOnlyFinish() {
        gameToBackground();
        QfqExBackActivity outer = openBackScreen();
        outer.findViewById(R.id.qfqExBackLayout).performClick();
        stopActivities(); // the finishing screen leaves the foreground
        QfqExBackActivity close = openBackScreen();
        close.findViewById(R.id.qfqExBackClose).performClick();
        assertTrue(outer.isFinishing() && close.isFinishing());
        // The condition never holds, so this only runs the looper for the full limit of 3, giving
        // a late start a chance to queue before the null check.
        Sdk.idleUntil(() -> false, 3);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void finishesAtOnceOverTheGameStartedBeforeTheConfig() {
        // The game activity from setup is still running here, so the screen is expected to close
        // as soon as it is created.
        assertTrue(openBackScreen().isFinishing());
    }
}
