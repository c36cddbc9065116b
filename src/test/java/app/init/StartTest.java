package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import support.Sdk;

/**
 * The otherwise unused instrumented package gives this class a sandbox of its own (Robolectric
 * keys sandboxes by instrumentation): the SDK's singletons start empty, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.start")
public class StartTest {

    @BeforeClass
    public static void startBackend() {
        Sdk.backend();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void applicationStartsSdkAgainstBackend() {
        Sdk.awaitInit();
        List<String> unity = UnityPlayer.messages;
        assertEquals("SDKGaming|OnSdkAuditCallBack|Init", unity.get(0));
        int success = unity.indexOf("SDKGaming|OnSdkCallBack|Init|Success");
        assertTrue(unity.toString(), success > 0 && unity.indexOf("SDKGaming|OnSdkAuditCallBack|1") > success);
        assertEquals("10001", AdSdkManager.getInstance().getAdConfigModel().getChannel());
    }
}
