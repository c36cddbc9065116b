package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void applicationStartsSdkAgainstBackend() {
        Sdk.awaitInit();
        assertEquals("SDKGaming|OnSdkAuditCallBack|Init", UnityPlayer.messages.get(0));
        assertTrue(UnityPlayer.messages.contains("SDKGaming|OnSdkAuditCallBack|1"));
        assertEquals("10001", AdSdkManager.getInstance().getAdConfigModel().getChannel());
    }
}
