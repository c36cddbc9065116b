package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ofm.core.api.OfmSDK;
import com.spin.ok.gp.OkSpin;
import com.unity3d.player.UnityPlayer;

import app.init.AdSdkManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.backend.BackendServer;

/**
 * Shared steps of the tests: the backend stand-in on the manifest's port, and a bounded wait that
 * runs the paused main looper while answers arrive from other threads. A test class that starts
 * the backend stops it in @AfterClass, so the next class (maybe in another sandbox) can bind the
 * port again.
 */
public final class Sdk {
    public static BackendServer backend;

    public static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(BackendServer.defaultPort());
        }
        return backend;
    }

    /**
     * Also forgets a start-up left running and the messages Unity got, which would otherwise hold
     * back the next class's start in the same sandbox.
     */
    public static void stopBackend() {
        AdSdkManager.isRequesting().set(false);
        UnityPlayer.messages.clear();
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Turns off every stand-in failure switch a test may have set and clears Unity's messages. */
    public static void resetStandIns() {
        UnityPlayer.messages.clear();
        AppLovinSdk.failNextLoads = AppLovinSdk.failNextShows = false;
        IronSource.failNextLoads = IronSource.failNextShows = false;
        OfmSDK.failNextLoads = OfmSDK.failNextShows = false;
        OkSpin.failNextLoads = OkSpin.failNextShows = false;
    }

    /** Runs the main looper in 100 ms steps until done holds; false when seconds of looper time pass. */
    public static boolean idleUntil(BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    public static boolean unityGot(String message) {
        return UnityPlayer.messages.contains(message);
    }

    /**
     * For tests run with the manifest's UnityPlayerApplication: gives Unity an activity and waits
     * until the SDK reports Init|Success.
     */
    public static Activity awaitInit() {
        backend();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!idleUntil(() -> unityGot("SDKGaming|OnSdkCallBack|Init|Success"), 60)) {
            throw new AssertionError("no Init|Success; Unity got " + UnityPlayer.messages);
        }
        return UnityPlayer.currentActivity;
    }
}
