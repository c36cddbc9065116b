// Plain stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdk): only the members this project
// calls; no network. One shared instance; initializeSdk marks it initialized at once and answers the
// listener (null allowed) later on the main looper. It also holds the two test settings shared by
// every MAX ad class.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** Set by tests only: while true, every MAX load (interstitial, rewarded, ad view, native) fails with code 204. */
    public static boolean failNextLoads;
    /** Set by tests only: while true, every MAX show (interstitial, rewarded, ad view) fails with code -5001. */
    public static boolean failNextShows;

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private boolean initialized;
    private String mediationProvider;

    /** The one shared instance; the context is not kept. */
    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** Marks the SDK initialized; a non-null listener hears onSdkInitialized later on the main looper. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Told once initializeSdk has finished. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
