/*
 * Checks the SDK's static helpers against a local backend: config readers, request signing, page,
 * store and installer launches, key-value storage, status bar styling, the network listener and
 * the init guards. Before each test, startSdk runs a full QfqAdSdk.init on the fresh Application
 * and waits for its success callback. signOf and md5 rebuild the expected signatures on their own,
 * so the SDK's output is compared with an independent result. Intents the SDK starts are taken one
 * by one from the Application's shadow through next(). The backend is stopped once, after the last
 * test.
 */
package com.tortaren.sdk.tool.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqConfig;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.ex.QfqChangBaiUtils;
import com.tortaren.sdk.tool.inner.entities.QfqReinstallInfo;
import com.unity3d.player.utils.XMilesUnityHelper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.ad.internal.app.util.UserDataManager;
import standin.backend.BackendServer;
import support.Sdk;

/** The SDK's utilities, started against the backend; own sandbox (see StartTest), as BackScreenTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sandbox.utilities")
public class SdkUtilitiesTest {
    /**
     * The address the app metadata is expected to hold. It is also the prefix of the probe URL, so
     * it must use the same port BackendServer.defaultPort() gives.
     */
    static final String BASE_URL = "http://127.0.0.1:" + BackendServer.defaultPort() + "/";
    /**
     * A new Application per test instance, so startSdk runs on each of them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the SDK as UnityPlayerApplication does; each test has a new Application. */
    public static void startSdk(Application app) {
        // The backend is obtained before init runs. The returned value is not used here.
        Sdk.backend();
        // A one-element array, so the anonymous callback can set a flag that the waiting lambda
        // reads.
        boolean[] done = {false};
        QfqAdSdk.init(app, config(), callback(done));
        // Fails with "no init" if the success callback has not set the flag within 40 seconds of
        // idling.
        assertTrue("no init", Sdk.idleUntil(() -> done[0], 40));
    }

    /**
     * Shared by startSdk and by the init guard checks in the last test.
     */
    public static QfqConfig config() {
        return new QfqConfig.Builder().appId("YOUR_APP_ID").secret("YOUR_SECRET")
                .adJustKey("YOUR_ADJUST_TOKEN").appName("Three Pigs Slot").build();
    }

    public static QfqInitializeCallback callback(boolean[] done) {
        return new QfqInitializeCallback() {
            @Override public void onQfqInitSucceed() { done[0] = true; }
            // Failure is ignored, so a failed init shows up only as the flag staying false and
            // startSdk timing out.
            @Override public void onQfqInitFailed(String msg) { }
        };
    }

    /** The _sign of these fields: MD5 of the sorted pairs but _sign, then the app secret. */
    static String signOf(JSONObject signed) throws Exception {
        TreeSet<String> keys = new TreeSet<>();
        signed.keys().forEachRemaining(keys::add);
        // _sign is the output itself, so it must not be part of the signed text.
        keys.remove("_sign");
        return md5(keys.stream().map(k -> k + "=" + signed.opt(k)).collect(Collectors.joining("&")) + "YOUR_SECRET");
    }

    static String md5(String text) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads back the leading zeros that
        // BigInteger drops, giving exactly 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    /**
     * Each call takes the next started intent off the queue, or returns null when none is left, so
     * the order of calls must match the order of launches.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Before
    public void start() {
        startSdk(app);
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void readersGiveTheServedConfig() throws Exception {
        // Each reader must give back the value the backend served at init.
        assertEquals(1, QfqInnerEventUtil.getTurn());
        assertEquals(1, QfqInnerEventUtil.getAdTurn());
        assertEquals("1001", QfqInnerEventUtil.getAppId());
        assertEquals("10001", QfqInnerEventUtil.getChannelId());
        assertEquals("{\"abGroup\":\"A\",\"rvInterval\":30}", XMilesUnityHelper.getAbConfig());
        assertTrue(QfqInnerEventUtil.getInteractiveConfig().contains("\"placementId\":\"okspin_icon_01\""));
        assertTrue(QfqChangBaiUtils.getNewInteractiveConfig().contains("{\"rewardCode\":\"coin_small\",\"amount\":10}"));
        assertEquals("{\"show\":1,\"position\":\"right\",\"placementId\":\"okspin_icon_01\"}", QfqChangBaiUtils.getNewInteractiveEntrance());
        JSONObject served = new JSONObject(QfqInnerEventUtil.getAppAdConfigString());
        // The ext timestamp must match the one inside the raw config string.
        assertEquals(served.getJSONObject("ext").getString("ts"), QfqInnerEventUtil.getExtSystime());
        assertEquals(BASE_URL, QfqInnerEventUtil.getAppMetaData(app, "BASE_URL_KEY"));
        String id = QfqInnerEventUtil.getUniqueId();
        // The unique id is 13 lowercase letters or digits, and the same value is returned as
        // imei2.
        assertTrue(id, id.matches("[a-z0-9]{13}") && id.equals(QfqChangBaiUtils.getImei2()));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), QfqChangBaiUtils.getGaid());

        long registered = QfqChangBaiUtils.getRegisterTime();
        assertEquals(1735689600000L, registered);
        // %tY%<tm%<td reuses the one argument to build yyyyMMdd in the default time zone.
        assertEquals(String.format("%tY%<tm%<td", registered), QfqInnerEventUtil.getRegisterDay("yyyyMMdd"));
        // Whole days elapsed, by integer division by one day in milliseconds. The tolerance of 1
        // allows for a day boundary or a different rounding in the SDK.
        long days = (System.currentTimeMillis() - registered) / 86400000L;
        assertTrue(Math.abs(QfqInnerEventUtil.getUserRegisterDay() - days) <= 1);
    }

    @Test
    public void signsWithSecretAndDeviceFields() throws Exception {
        // sign is MD5 of the text followed by the secret.
        assertEquals(md5("payload" + "YOUR_SECRET"), QfqInnerEventUtil.sign("payload"));
        // A caller-supplied _brand is replaced by the device value, and _sign is added over all
        // the other fields.
        JSONObject signed = new JSONObject(QfqInnerEventUtil.signExt("{\"order\":\"o1\",\"_brand\":\"fake\"}"));
        assertEquals("o1", signed.getString("order"));
        assertEquals(Build.MANUFACTURER, signed.getString("_brand"));
        assertEquals(signOf(signed), signed.getString("_sign"));
        // Text that is not JSON yields null rather than an exception.
        assertNull(QfqInnerEventUtil.signExt("not json"));

        String param = QfqInnerEventUtil.getAppParam(app);
        // r is digits. adjust is "{}" URL-encoded, and the channel, app id and turn come from the
        // served config.
        assertTrue(param, param.matches("\\?r=\\d+&_av=[^&]*&_ch=10001&_appid=1001&imei2=[a-z0-9]{13}&adjust=%7B%7D&_turn=1"));
    }

    @Test
    public void opensPagesStoresAndInstaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        QfqInnerEventUtil.openWebModuleWithType(1, "Title", "https://example.com/a", activity);
        assertEquals("https://example.com/a", next().getDataString());
        QfqChangBaiUtils.openWebView(activity, "https://example.com/b");
        Intent page = next();
        assertEquals("https://example.com/b", page.getDataString());
        // Started from an Activity, this page gets no NEW_TASK flag.
        assertEquals(0, page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A LinkedHashMap keeps insertion order, so the regex can expect from before lv at the end
        // of the URL.
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("from", "probe");
        extra.put("lv", "3");
        QfqChangBaiUtils.openWebProbe(activity, extra);
        Intent probe = next();
        // Pattern.quote escapes the dots and colon of BASE_URL, and the rest of the query sits
        // between r and _turn.
        assertTrue(probe.getDataString(), probe.getDataString().matches(Pattern.quote(BASE_URL + "home/BorWtestProbe?r=") + "\\d+&.*&_turn=1&from=probe&lv=3"));
        // Unlike openWebView, the probe page is started with NEW_TASK.
        assertTrue((probe.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        boolean[] evaluated = {false};
        // The callback must have run by the time launchGoogleEvaluate returns.
        QfqInnerEventUtil.launchGoogleEvaluate(activity, () -> evaluated[0] = true);
        assertTrue(evaluated[0]);
        assertEquals(store, next().getDataString());
        assertTrue(QfqInnerEventUtil.gotoGooglePlay());
        assertEquals(store, next().getDataString());
        assertTrue(QfqInnerEventUtil.hasInstall(activity, app.getPackageName(), null));
        assertFalse(QfqInnerEventUtil.hasInstall(activity, "com.not.installed", null));

        List<Integer> statuses = new ArrayList<>();
        QfqReinstallInfo info = new QfqReinstallInfo();
        info.appName = "Game";
        info.pkName = "com.game";
        // A real temporary file exists, so this first call reaches the installer intent.
        info.path = File.createTempFile("game", ".apk").getPath();
        QfqInnerEventUtil.reinstallApk(app, info, statuses::add);
        assertEquals("application/vnd.android.package-archive", next().getType());
        info.path = "/no/such.apk";
        QfqInnerEventUtil.reinstallApk(app, info, statuses::add);
        info.appName = "";
        QfqInnerEventUtil.reinstallApk(app, info, statuses::add);
        // The existing file reports 1 and the missing path reports 0. The call with an empty
        // appName reports nothing.
        assertEquals(List.of(1, 0), statuses);
        // The successful install is also reported to the backend as an adevent containing
        // onInstalled.
        assertTrue(Sdk.idleUntil(() -> Sdk.backend().eventsAt("adevent").stream()
                .anyMatch(r -> r.body.toString().contains("onInstalled")), 10));

        // Robolectric now throws when no activity resolves an intent, so the store launch returns
        // false.
        shadowOf(app).checkActivities(true);
        assertFalse("no store app", QfqInnerEventUtil.gotoGooglePlay());
    }

    @Test
    public void storesDataAndStylesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        QfqInnerEventUtil.writeData(activity, "level", "7");
        assertEquals("7", QfqInnerEventUtil.readData(activity, "level"));
        QfqInnerEventUtil.removeData(activity, "level");
        assertNull(QfqInnerEventUtil.readData(activity, "level"));
        assertFalse(QfqInnerEventUtil.isAdPopConfirm());
        QfqInnerEventUtil.writeData(activity, UserDataManager.AD_POP_CONFIRM, "true");
        assertTrue(QfqInnerEventUtil.isAdPopConfirm());
        // Robolectric's default device has no notch, so the notch height is 0.
        assertFalse(QfqInnerEventUtil.isNotch(activity) || QfqInnerEventUtil.getNotchHeight(activity) != 0);
        assertTrue(QfqInnerEventUtil.getStatusHeight(activity) > 0);
        View decor = activity.getWindow().getDecorView();
        // With false, a color and true, the bar turns red and gets the stable and light status bar
        // flags.
        QfqInnerEventUtil.updateStatusBarState(activity, false, "#FF0000", true);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        // With true, the color is ignored, the bar becomes transparent, and the layout extends
        // under it.
        QfqInnerEventUtil.updateStatusBarState(activity, true, "#FF0000", false);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void netListenerIsReplacedAndRemoved() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Callbacks already registered, for example by init, are kept aside so the one this test
        // adds can be isolated.
        Set<ConnectivityManager.NetworkCallback> others = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        List<Boolean> got = new ArrayList<>();
        // This listener fails the test if it is ever called, proving the next registration
        // replaces it.
        QfqInnerEventUtil.receiveNetConnectivity(app, connected -> fail("replaced"));
        QfqInnerEventUtil.receiveNetConnectivity(app, got::add);
        Set<ConnectivityManager.NetworkCallback> added = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        added.removeAll(others);
        // Two registrations leave exactly one new callback.
        assertEquals(1, added.size());
        // onLost maps to false and onAvailable to true, delivered in call order.
        added.iterator().next().onLost(null);
        added.iterator().next().onAvailable(null);
        assertEquals(List.of(false, true), got);
        QfqInnerEventUtil.unReceiveNetConnectivity(app);
        // Unregistering restores exactly the earlier set of callbacks.
        assertEquals(others, shadowOf(cm).getNetworkCallbacks());
    }

    @Test
    public void reloadAnswersAtOnceAndInitRunsOnlyInTheMainProcess() {
        // The config request count before the non-main-process init, so the check below can show
        // that no request was added.
        int requests = Sdk.backend().eventsAt("adconfig").size();
        QfqAdSdk.initWebCore(app);
        boolean[] reloaded = {false};
        QfqAdSdk.reloadSdk(callback(reloaded));
        // reloadSdk calls back before returning, with no wait.
        assertTrue(reloaded[0]);

        // The only running process is a ":remote" one with this pid, so init sees itself outside
        // the main process.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null)));
        boolean[] done = {false};
        QfqAdSdk.init(app, config(), callback(done));
        // The condition is never true, so this just idles 20 seconds to let any asynchronous work
        // run.
        Sdk.idleUntil(() -> false, 20);
        assertFalse(done[0]);
        assertEquals(requests, Sdk.backend().eventsAt("adconfig").size());
        // A null Application or a null config is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> QfqAdSdk.init(null, config(), callback(done)));
        assertThrows(IllegalArgumentException.class, () -> QfqAdSdk.init(app, null, callback(done)));
    }
}
