package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.ex.QfqChangBaiUtils;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import support.Sdk;

/** The start while the backend refuses the ad config; a sandbox of its own (see StartTest). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.retry")
public class StartRetryTest {

    @BeforeClass
    public static void backendWithoutConfig() {
        Sdk.backend().setConfigAnswers(false);
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void failedInitRetriesUntilBackendAnswers() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first failure retries at once, later ones a second after each failure.
        assertTrue(Sdk.idleUntil(() -> Sdk.backend().eventsAt("adconfig").size() >= 3, 120));
        assertFalse(UnityPlayerApplication.IsSdkInit());
        assertEquals(0, QfqChangBaiUtils.getRegisterTime());
        assertFalse(Sdk.unityGot("SDKGaming|OnSdkCallBack|Init|Success"));
        // Until a config is live, the config the last launch stored stands in for it.
        MMKV.defaultMMKV().encode("QFQ_AD_INFO_367", "{\"status\":0}");
        assertEquals("{\"status\":0}", QfqInnerEventUtil.getAppAdConfigString());

        Sdk.backend().setConfigAnswers(true);
        Sdk.awaitInit();
        assertTrue(UnityPlayerApplication.IsSdkInit());
        assertEquals("10001", AdSdkManager.getInstance().getAdConfigModel().getChannel());
    }
}
