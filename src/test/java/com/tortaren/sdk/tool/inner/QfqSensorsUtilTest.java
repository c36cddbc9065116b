/*
 * Checks QfqSensorsUtil after a full start. Its reports go to the backend's sensors/report path,
 * and its direct calls reach the Sensors SDK, whose recorded events lastSensorsEvent reads. Each
 * test starts the SDK, and a config patch a test installs on AdSdkManager is dropped after it, so
 * later tracking sees no patch properties. reports() counts over the backend's whole history, so
 * tests that count take a baseline first.
 */
package com.tortaren.sdk.tool.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.init.AdSdkManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.listener.IQfqConfigPatch;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;
import support.Sdk;

/** QfqSensorsUtil after init: reports to the backend and calls into Sensors. */
@RunWith(RobolectricTestRunner.class)
public class QfqSensorsUtilTest {
    /**
     * One hour in milliseconds; 7 * HOUR is 25,200,000.
     */
    private static final long HOUR = 3_600_000L;
    private BackendServer backend;

    @Before
    public void init() {
        UnityPlayer.messages.clear();
        backend = Sdk.backend();
        Sdk.awaitInit();
    }

    @After
    public void dropPatch() {
        AdSdkManager.getInstance().configPatch = null;
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
        UnityPlayer.messages.clear();
    }

    private long reports(String eventName) {
        // Counts every sensors report with the given eventName since the backend started, not just
        // this test's.
        return backend.eventsAt("sensors/report").stream().filter(r -> eventName.equals(r.param("eventName"))).count();
    }

    private static JSONObject lastSensorsEvent() {
        // The Sensors SDK keeps its events in call order, so the last entry belongs to the latest
        // call.
        return SensorsDataAPI.events.get(SensorsDataAPI.events.size() - 1);
    }

    @Test
    public void trackSendsPresetSdkVersionCallerAndPatchProperties() throws Exception {
        JSONObject patched = new JSONObject().put("source", "patch");
        AdSdkManager.getInstance().configPatch = new IQfqConfigPatch() {
            public void uniqueAttainable() {
            }

            public String sensorsUrl() {
                return null;
            }

            public JSONObject sensorsProperties() {
                return patched;
            }
        };
        // The caller sets $os and source, and the patch sets source too. The report is expected to
        // keep the caller's $os and gold, add the preset $lib and the SDK version as qfq_sv, and
        // let the patch's source win over the caller's.
        QfqSensorsUtil.track("shop_open", new JSONObject().put("$os", "game").put("source", "caller").put("gold", 5));
        assertTrue(Sdk.idleUntil(() -> reports("shop_open") == 1, 10));
        JSONObject sent = new JSONObject(backend.eventsAt("sensors/report").stream()
                .filter(r -> "shop_open".equals(r.param("eventName"))).findFirst().get().param("sensorData"));
        assertEquals("Android", sent.getString("$lib"));
        assertEquals(AdSdkManager.getInstance().getSdkVersion(), sent.getString("qfq_sv"));
        assertEquals("game", sent.getString("$os"));
        assertEquals(5, sent.getInt("gold"));
        assertEquals("patch", sent.getString("source"));
    }

    @Test
    public void profileSetOnceSetsTheDeviceProfile() throws Exception {
        QfqSensorsUtil.profileSetOnce(true);
        // profileSetOnce(true) is expected to record a profile_set_once event holding the OS, its
        // SDK level and weixin set to true.
        JSONObject event = lastSensorsEvent();
        assertEquals("profile_set_once", event.getString("type"));
        JSONObject profile = event.getJSONObject("properties");
        assertEquals("android", profile.getString("os"));
        assertEquals("" + Build.VERSION.SDK_INT, profile.getString("osversion"));
        assertTrue(profile.getBoolean("weixin"));
    }

    @Test
    public void updateActiveStateReportsAtMostOnceInSevenHours() {
        long before = reports("appProcessVisitor");
        QfqSensorsUtil.updateActiveState();
        QfqSensorsUtil.updateActiveState();
        // Of the four calls, the first and fourth report. The second follows the first at once.
        // The third sees a stored time of 7 hours minus one minute ago, now − 25,140,000 ms, still
        // inside the window. The fourth sees 7 hours plus one minute, now − 25,260,000 ms, just
        // outside it.
        MMKV.defaultMMKV().encode("QFQ_ACTIVE_TIME", System.currentTimeMillis() - 7 * HOUR + 60_000);
        QfqSensorsUtil.updateActiveState();
        MMKV.defaultMMKV().encode("QFQ_ACTIVE_TIME", System.currentTimeMillis() - 7 * HOUR - 60_000);
        QfqSensorsUtil.updateActiveState();
        assertTrue(Sdk.idleUntil(() -> reports("appProcessVisitor") == before + 2, 10));
        // Confirms no third report turns up within the idle window of 2.
        assertFalse(Sdk.idleUntil(() -> reports("appProcessVisitor") > before + 2, 2));
    }

    @Test
    public void collectDistinctIdSendsTheAppIdDeviceIdDistinctId() {
        QfqSensorsUtil.collectDistinctId("af-1");
        assertTrue(Sdk.idleUntil(() -> !backend.eventsAt("SaveSensorsProperties").isEmpty(), 10));
        BackendServer.Request sent = backend.eventsAt("SaveSensorsProperties").get(0);
        // The distinct id is the app id and the device id joined by an underscore; the afid passed
        // in is sent as given.
        assertEquals("YOUR_APP_ID_" + AdSdkManager.getInstance().getDeviceId(), sent.param("distinctId"));
        assertEquals("af-1", sent.param("afid"));
        assertEquals("" + Build.VERSION.SDK_INT, sent.param("osVersion"));
    }

    @Test
    public void initWithoutADeviceIdDoesNotThrow() {
        Application app = (Application) AdSdkManager.getInstance().getContext();
        String deviceId = AdSdkManager.getInstance().deviceId;
        // Every source of a device id is emptied: ANDROID_ID, the stored gameAndroidId and the
        // cached field. Init then has none to find.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().remove("gameAndroidId").commit();
        AdSdkManager.getInstance().deviceId = "";
        try {
            QfqSensorsUtil.initSensorSdk(app, false, "YOUR_APP_ID", null);
            // With no source left, the device id stays empty instead of init throwing or inventing
            // one.
            assertEquals("", AdSdkManager.getInstance().getDeviceId());
        } finally {
            // The stored id and the cached field are put back even if the assert fails, so the
            // remaining tests keep the original device id.
            app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("gameAndroidId", deviceId).commit();
            AdSdkManager.getInstance().deviceId = deviceId;
        }
    }

    @Test
    public void trackAppInstallTracksTheDownloadChannel() throws Exception {
        QfqSensorsUtil.trackAppInstall();
        JSONObject event = lastSensorsEvent();
        assertEquals("$AppInstall", event.getString("event"));
        // The download channel is expected to be 10001, the same channel the start tests read from
        // the ad config.
        assertEquals("10001", event.getJSONObject("properties").getString("DownloadChannel"));
    }
}
