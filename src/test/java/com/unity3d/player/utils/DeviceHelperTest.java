/*
 * Checks XMilesUnityHelper's device calls under Robolectric: the Android id with its fallback kept
 * in the "Config" preferences, the app name, the language message sent to UnityPlayer, the
 * clipboard, proxy and VPN detection, market and mail intents, and the vibration pattern. None of
 * these tests starts the SDK or the backend, and each works on the Application Robolectric creates
 * for it.
 */
package com.unity3d.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** XMilesUnityHelper's device calls, as Unity makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidIdIsTheSystemIdOrA13CharFallbackAndIsKept() {
        // With no system ANDROID_ID set, a 13-character fallback is generated.
        String fallback = XMilesUnityHelper.getAndroidId(app);
        assertTrue(fallback, fallback.matches("[a-z0-9]{13}"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ssaid-1");
        // Once an id is kept, a system value set later is ignored.
        assertEquals(fallback, XMilesUnityHelper.getAndroidId(app));
        // Clearing the "Config" preferences drops the kept id, so the next call reads the system
        // value.
        app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("ssaid-1", XMilesUnityHelper.getAndroidId(app));
    }

    @Test
    public void appNameLanguageAndClipboard() {
        assertEquals("Three Pigs Slot", XMilesUnityHelper.getApplicationName(app));

        Locale.setDefault(Locale.CANADA_FRENCH); // Robolectric restores it after the test
        XMilesUnityHelper.getLanguagesAndCountry("Lang");
        // Language and country are joined with a hyphen, and the given name becomes the callback
        // segment of the message.
        assertTrue(UnityPlayer.messages.contains("SDKGaming|SDKCallBack|Lang|fr-CA"));

        XMilesUnityHelper.copyToClipBoard(app, "code-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void proxyNeedsHostAndPortAndVpnNeedsTunnel() throws Exception {
        try {
            System.setProperty("http.proxyHost", "10.0.0.2");
            System.clearProperty("http.proxyPort");
            // A proxy host without a port is not counted as a proxy.
            assertFalse(XMilesUnityHelper.isWifiProxy(app));
            System.setProperty("http.proxyPort", "8888");
            assertTrue(XMilesUnityHelper.isWifiProxy(app));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The expected result is computed from the same interfaces of the JVM running the test:
        // tun0 or ppp0 must be up and have an address.
        boolean tunnel = false;
        for (String name : new String[] {"tun0", "ppp0"}) {
            NetworkInterface nif = NetworkInterface.getByName(name);
            tunnel |= nif != null && nif.isUp() && !nif.getInterfaceAddresses().isEmpty();
        }
        assertEquals(tunnel, XMilesUnityHelper.isVpnConnected());
    }

    @Test
    public void startsMarketAndMailIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        XMilesUnityHelper.openGP(activity);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMilesUnityHelper.UrlHead, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // Started from an Activity, the market intent carries exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY, market.getFlags());
        Intent fromApp = XMilesUnityHelper.getGPIntent(app, "market://details?id=x");
        // Built for an Application context, the intent gets NEW_TASK and CLEAR_TASK instead.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fromApp.getFlags());

        // An address without '@' is refused and no intent is started.
        assertFalse(XMilesUnityHelper.sendEmail(activity, "support.example.com", "s", "c"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(XMilesUnityHelper.sendEmail(activity, "help@example.com", "Subject", "Body"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Subject|Body", mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT));
        // Robolectric now throws when nothing resolves the mail intent, so sendEmail returns
        // false.
        shadowOf(app).checkActivities(true);
        assertFalse("no mail app", XMilesUnityHelper.sendEmail(activity, "help@example.com", "s", "c"));
    }

    @Test
    public void vibratesAfterAPause() {
        XMilesUnityHelper.startVibrate(app, 50);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms pause comes first, then the requested 50 ms.
        assertEquals("[200, 50]", Arrays.toString(shadowOf(vibrator).getPattern()));
    }
}
