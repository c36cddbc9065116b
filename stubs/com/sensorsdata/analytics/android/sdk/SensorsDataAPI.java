// Plain stand-in for Sensors Analytics' SensorsDataAPI: only the members this project calls; used
// so the project's code can run here. identify sets the distinct id and tells the added listeners,
// super properties are kept and merged into tracked events, preset properties are a JSON object,
// and every event the real SDK would send is kept in `events`. Auto-tracking calls do nothing.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPI {
    /**
     * Every event, in order: {"type": "track" | "profile_set_once", "event" (track only),
     * "distinct_id", "properties"}. A track event's properties are preset, super, dynamic super,
     * then the caller's (later ones win).
     */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private Context context;
    /** Anonymous id until identify is called. */
    private String distinctId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private final List<SAEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.context = context.getApplicationContext();
    }

    /** The one instance; usable before start, as the real SDK's is. */
    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void addEventListener(SAEventListener listener) {
        listeners.add(listener);
    }

    /** Sets the distinct id, then calls identify() on every added listener. */
    public void identify(String distinctId) {
        this.distinctId = distinctId;
        for (SAEventListener listener : listeners) {
            listener.identify();
        }
    }

    public String getDistinctId() {
        return distinctId;
    }

    /** Merged into the kept super properties (same keys are replaced). */
    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties dynamicSuperProperties) {
        this.dynamicSuperProperties = dynamicSuperProperties;
    }

    /**
     * A new object on each call: $lib, $manufacturer, $model, $os, $os_version and, once started,
     * $screen_width, $screen_height, $app_version (left out when the app has no versionName).
     */
    public JSONObject getPresetProperties() {
        JSONObject preset = new JSONObject();
        try {
            preset.put("$lib", "Android");
            preset.put("$manufacturer", Build.MANUFACTURER);
            preset.put("$model", Build.MODEL);
            preset.put("$os", "Android");
            preset.put("$os_version", Build.VERSION.RELEASE);
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                preset.put("$screen_width", metrics.widthPixels);
                preset.put("$screen_height", metrics.heightPixels);
                String packageName = context.getPackageName();
                preset.put("$app_version", context.getPackageManager().getPackageInfo(packageName, 0).versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preset;
    }

    public void profileSetOnce(JSONObject properties) {
        record("profile_set_once", null, copy(properties));
    }

    /** Tracked as the event "$AppInstall". */
    public void trackAppInstall(JSONObject properties) {
        JSONObject all = getPresetProperties();
        synchronized (this) {
            merge(all, superProperties);
            if (dynamicSuperProperties != null) {
                merge(all, dynamicSuperProperties.getDynamicSuperProperties());
            }
        }
        merge(all, properties);
        record("track", "$AppInstall", all);
    }

    public void trackFragmentAppViewScreen() {
    }

    public void enableAutoTrackFragment(Class<?> fragment) {
    }

    public void ignoreAutoTrackActivities(List<Class<?>> activities) {
    }

    public void ignoreAutoTrackActivity(Class<?> activity) {
    }

    public void ignoreAutoTrackFragment(Class<?> fragment) {
    }

    public void ignoreAutoTrackFragments(List<Class<?>> fragments) {
    }

    public void resumeIgnoredAutoTrackFragment(Class<?> fragment) {
    }

    public void resumeIgnoredAutoTrackFragments(List<Class<?>> fragments) {
    }

    public void ignoreView(View view) {
    }

    public void ignoreViewType(Class<?> viewType) {
    }

    /** Keeps the event in `events` and passes it to every listener's trackEvent. */
    private void record(String type, String event, JSONObject properties) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("event", event);
            json.put("distinct_id", distinctId);
            json.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.add(json);
        for (SAEventListener listener : listeners) {
            listener.trackEvent(json);
        }
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject result = new JSONObject();
        merge(result, source);
        return result;
    }

    /** Copies every key of source (may be null) into target. */
    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
