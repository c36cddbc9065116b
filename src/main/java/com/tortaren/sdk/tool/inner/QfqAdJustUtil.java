/*
 * Wraps the Adjust SDK. It starts Adjust with an app token in sandbox or production mode, exposes
 * the ad id and attribution, turns attribution into a flat JSON object and tracks events by token.
 * initAdJust wires the caller's callback to attribution changes and registers lifecycle callbacks
 * that forward activity resume and pause to Adjust. It also fires the callback at once when the
 * MMKV flag ADJUST_OVER is already true, so the callback can run more than once: once for the
 * stored flag and again on each attribution change.
 */
package com.tortaren.sdk.tool.inner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.tencent.mmkv.MMKV;

import ad.manager.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqAdJustUtil {

    /**
     * MMKV key read with decodeBool, where a missing key reads as false.
     */
    public static final String ADJUST_OVER = "ADJUST_OVER";

    public static String getAdID() {
        return Adjust.getAdid();
    }

    public static AdjustAttribution getAttribution() {
        return Adjust.getAttribution();
    }

    /**
     * 获取Adjust归因参数
     */

    public static JSONObject getAttributionJson() {
        // Returns an empty object, never null, when Adjust has no attribution yet. A null field
        // value removes the key rather than storing null, so absent fields such as costAmount are
        // simply missing. A JSONException keeps the fields put before it.
        AdjustAttribution attribution = getAttribution();
        JSONObject json = new JSONObject();
        if (attribution != null) {
            try {
                json.put("adid", attribution.adid);
                json.put("trackerToken", attribution.trackerToken);
                json.put("trackerName", attribution.trackerName);
                json.put("network", attribution.network);
                json.put("campaign", attribution.campaign);
                json.put("adgroup", attribution.adgroup);
                json.put("creative", attribution.creative);
                json.put("clickLabel", attribution.clickLabel);
                json.put("costType", attribution.costType);
                json.put("costCurrency", attribution.costCurrency);
                json.put("fbInstallReferrer", attribution.fbInstallReferrer);
                json.put("costAmount", attribution.costAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * isSandbox is unboxed, so a null Boolean throws NullPointerException. callback must be
     * non-null because both the listener and the stored-flag path call it without a check.
     */
    public static void initAdJust(Application application, String appToken, Boolean isSandbox, QfqADJustCallback callback) {
        String environment;
        AdjustConfig config;
        if (isSandbox) {
            environment = "sandbox";
            config = new AdjustConfig(application, appToken, environment);
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            environment = "production";
            config = new AdjustConfig(application, appToken, environment);
            config.setLogLevel(LogLevel.SUPRESS);
        }
        // Asks Adjust to include cost data in the attribution, which fills the costType,
        // costAmount and costCurrency fields that getAttributionJson copies.
        config.setNeedsCost(true);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                AdLog.debug("initSdk", "onAttributionChanged: " + QfqAdJustUtil.getAttributionJson().toString());
                callback.onConversionData();
            }
        });
        Adjust.onCreate(config);
        // Activities already resumed before this registration are not reported by the callbacks,
        // so Adjust.onResume is called once by hand right after; an exception from that call is
        // only printed.
        application.registerActivityLifecycleCallbacks(new QfqAdJustUtil.AdjustLifecycleCallbacks());
        try {
            Adjust.onResume();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // When ADJUST_OVER is stored as true, the callback fires right away without waiting for an
        // attribution change.
        if (MMKV.defaultMMKV().decodeBool(ADJUST_OVER)) {
            AdLog.debug("initSdk", "adjust_record_over" + QfqAdJustUtil.getAttributionJson());
            callback.onConversionData();
        }
    }


    /**
     * The token goes straight into an AdjustEvent with no revenue or parameters attached.
     */
    public static void trackEvent(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public interface QfqADJustCallback {

        void onConversionData();


    }
    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle events do nothing.
     */
    public static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    }
}
