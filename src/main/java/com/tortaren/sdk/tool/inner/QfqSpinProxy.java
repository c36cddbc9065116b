/*
 * Routes OkSpin SDK callbacks to listeners kept per appKey. Callers register a load listener and
 * an ad listener under an appKey, and setListener installs one global OkSpin.SpinListener that
 * looks up the listener for each callback's appKey. Icon ready and icon load failure go to
 * preLoadListeners. Icon click, icon show failure, and the open, close and open-failure events of
 * the GSpace, offer wall and interactive views go to adListeners. Events for an appKey with no
 * listener are only logged or dropped, and nothing is forwarded until setListener has run.
 */
package com.tortaren.sdk.tool.inner;

import android.util.Log;

import com.spin.ok.gp.OkSpin;
import com.spin.ok.gp.utils.Error;
import com.tortaren.sdk.tool.QfqIconAdLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QfqSpinProxy {

    /**
     * Holds at most one display listener per appKey. Adding another for the same key replaces the
     * old one, and this class never removes entries.
     */
    private static Map<String, QfqIconAdLoader.IconAdListener> adListeners = new ConcurrentHashMap<>();
    /**
     * Load-stage listeners, keyed by appKey, with the same replacement rule as adListeners.
     */
    private static Map<String, QfqIconAdLoader.IconAdLoadListener> preLoadListeners = new ConcurrentHashMap<>();
    /**
     * Holds the appKeys whose icon became ready while a load listener was registered. Each key
     * maps to itself, and this class never clears the map.
     */
    public static Map<String, String> readyIconMap = new ConcurrentHashMap<>();

    private static OkSpin.SpinListener listener;
    private static final String TAG = "QfqSpinAdLoader";

    /**
     * Removing before putting leaves the same end state as a plain put: the new listener replaces
     * any earlier one for the key.
     */
    public static void addAdListener(String key, QfqIconAdLoader.IconAdListener value){
        adListeners.remove(key);
        adListeners.put(key, value);
    }

    public static void addPreLoadListener(String key, QfqIconAdLoader.IconAdLoadListener value){
        preLoadListeners.remove(key);
        preLoadListeners.put(key, value);
    }

    /**
     * Each call builds a new listener and hands it to OkSpin, while the listener maps stay shared
     * across calls.
     */
    public static void setListener() {
        listener = new OkSpin.SpinListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess: ");
            }

            @Override
            public void onInitFailed(Error error) {
                Log.d(TAG, "onInitFailed: ");

            }

            @Override
            public void onIconReady(String appKey) {
                Log.d(TAG, "onIconReady: " + appKey);
                // An icon that becomes ready with no load listener is logged but not added to
                // readyIconMap.
                if (preLoadListeners.containsKey(appKey)) {
                    readyIconMap.put(appKey, appKey);
                    preLoadListeners.get(appKey).onSuccess();
                }
            }

            @Override
            public void onIconClick(String appKey) {
                Log.d(TAG, "onIconClick: " + appKey);
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdClicked();
                }
            }

            @Override
            public void onIconLoadFailed(String appKey, Error error) {
                Log.d(TAG, "onIconLoadFailed: " + appKey);
                if (preLoadListeners.containsKey(appKey)) {
                    preLoadListeners.get(appKey).onError(error.getCode(), error.getMsg());
                }
            }

            @Override
            public void onIconShowFailed(String appKey, Error error) {
                Log.d(TAG, "onIconShowFailed: " + appKey);

                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onError(error.getCode(), error.getMsg());
                }
            }

            // Opening a GSpace, offer wall or interactive view each counts as an ad show, and
            // closing each counts as an ad close, so one IconAdListener covers all three.
            @Override
            public void onGSpaceOpen(String appKey) {
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdShow();
                }
            }

            @Override
            public void onGSpaceOpenFailed(String appKey, Error error) {
                // Open failures pass the OkSpin error code and message to onError unchanged.
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onError(error.getCode(), error.getMsg());
                }
            }

            @Override
            public void onGSpaceClose(String appKey) {
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdClose();
                }
            }

            @Override
            public void onOfferWallOpen(String appKey) {
                Log.d(TAG, "onOfferWallOpen: " + appKey);
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdShow();
                }
            }

            @Override
            public void onOfferWallOpenFailed(String appKey, Error error) {
                Log.d(TAG, "onOfferWallOpenFailed: " + appKey);

                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onError(error.getCode(), error.getMsg());
                }
            }

            @Override
            public void onOfferWallClose(String appKey) {
                Log.d(TAG, "onOfferWallClose: " + appKey);

                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdClose();
                }
            }

            @Override
            public void onInteractiveOpen(String appKey) {
                Log.d(TAG, "onInteractiveOpen: " + appKey);
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdShow();
                }
            }

            @Override
            public void onInteractiveOpenFailed(String appKey, Error error) {
                Log.d(TAG, "onInteractiveOpenFailed: " + appKey);
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onError(error.getCode(), error.getMsg());
                }
            }

            @Override
            public void onInteractiveClose(String appKey) {
                Log.d(TAG, "onInteractiveClose: " + appKey);
                if (adListeners.containsKey(appKey)) {
                    adListeners.get(appKey).onAdClose();
                }
            }

            @Override
            public void onUserInteraction(String appKey, String privacyAppKey) {
                // Only logged; no listener is notified.
                Log.d(TAG, "onUserInteraction: " + appKey);
            }


        };

        OkSpin.setListener(listener);

    }

}
