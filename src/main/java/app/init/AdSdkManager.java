/*
 * Starts a set of ad and analytics SDKs when the app launches and holds the loaded ad
 * configuration in a process-wide singleton. initSdk stores the application and config, then
 * startInit runs two branches at once. One branch waits for server time, then the advertising ID,
 * then Sensors analytics; the other runs Adjust and then an organic-install check. Each branch
 * sets its own flag, and tryFinishInit requests the ad config from the server once both flags are
 * set or a 15 second timeout forces them. applyAdConfig then stores and persists the config,
 * checks its turn signature, starts the ad networks and releases the queued init callbacks, while
 * attribution listeners use a separate polling path that reloads the config once the server turns
 * turn on.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.j_2;
import com.adfly.sdk.core.k_2;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.internal.ads.zzbvd;
import com.google.gson.Gson;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.OfmSDKInitListener;
import com.spin.ok.gp.OkSpin;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.QfqConfig;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.inner.QfqAdJustUtil;
import com.tortaren.sdk.tool.inner.QfqGPInstallUtils;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.inner.QfqSpinProxy;
import com.tortaren.sdk.tool.listener.IQfqConfigPatch;
import com.tortaren.sdk.tool.manager.QfqLifeCycleManager;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqBaseInfo;
import com.tortaren.sdk.tool.model.QfqRefreshAttribution;
import com.tortaren.sdk.tool.model.QfqUser;
import com.tortaren.sdk.tool.model.req.QfqReqInfo;
import com.tortaren.sdk.tool.view.GlobalAdapter;
import com.tortaren.sdk.tool.view.GlobalAdapterSelf;

import app.api.ApiClient;
import app.http.core.ApiError;
import app.http.core.ApiRequest;
import ad.sdk.facade.ServerTime;
import ad.manager.AdDailyCounter;
import ad.manager.AdManager;
import ad.manager.AesUtil;
import ad.manager.DeviceUtil;
import ad.manager.Md5Util;
import ad.manager.SpUtil;
import ad.manager.StringChecker;
import ui.AdViewRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AdSdkManager {

    /**
     * Set by initSdk and read without a null check by initTopOn, initAdJust and applyAdConfig, so
     * initSdk must run before any of them.
     */
    public QfqConfig config;
    public Application application;
    /**
     * Raw JSON of the last accepted config response, so its turn values are the server's even when
     * the signature check has zeroed them in the model.
     */
    public String configJson;
    /**
     * The same object as the model inside the accepted response; it stays null until the first
     * successful load, and most init paths treat null as not loaded.
     */
    public QfqAdConfig.AdConfigModel adConfigModel;
    public QfqBaseInfo.ResExt resExt;
    public IQfqConfigPatch configPatch;

    public QfqUser user;

    /**
     * Static and shared across threads. It is true from startInit until a config is applied or the
     * request fails, and while it is true further startInit calls return at once.
     */
    public static AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Set true when a config is applied or already present; once it is true, checkOrganicInstall
     * returns without doing anything.
     */
    public static AtomicBoolean configReady = new AtomicBoolean(false);
    /**
     * Guarded by the instance lock in addInitCallback and notifyInitCallbacks, and emptied on each
     * notification, so a callback fires once and must be added again for a later round.
     */
    public final List<QfqInitializeCallback> initCallbacks = new ArrayList<>();
    /**
     * Bound to the main looper; it carries the 15 second timeout and the Sensors setup, and
     * tryFinishInit clears every pending message on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These two flags gate tryFinishInit. Each is set by its branch of startInit or by
     * onInitTimeout, and nothing shown resets them.
     */
    public final AtomicBoolean sensorsInitialized = new AtomicBoolean(false);
    public final AtomicBoolean adjustInitialized = new AtomicBoolean(false);
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public volatile static AdSdkManager instance = null;
    public String deviceId;
    public String gaid;
    /**
     * Install data from QfqGPInstallUtils, filled only when Adjust reports the install as organic;
     * it stays null otherwise.
     */
    public JSONObject organicAttribution;

    /**
     * The first listener added starts a request, and any added while it is pending get the same
     * result.
     */
    public final List<QfqInnerEventUtil.RefreshAttributionListener> attributionListeners = new ArrayList<>();

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }

        return instance;
    }

    public static AtomicBoolean isConfigReady() {
        return configReady;
    }

    public static AtomicBoolean isRequesting() {
        return requesting;
    }

    public void setUser(QfqUser user) {
        this.user = user;
    }

    public QfqAdConfig.AdConfigModel getAdConfigModel() {
        return this.adConfigModel;
    }

    public String getConfigJson() {
        return this.configJson;
    }

    /**
     * Prefers the server app ID when it is positive, so 1234 becomes "1234"; with no model or an
     * ID of 0 or below, it falls back to the local config ID, which may be null.
     */
    public String getAppId() {
        return this.adConfigModel != null && this.adConfigModel.getAppId() > 0 ? "" + this.adConfigModel.getAppId() : this.getConfigAppId();
    }

    public String getAppSecret() {
        return this.config != null && !DeviceUtil.isEmpty(this.config.getAppSecret()) ? this.config.getAppSecret() : null;
    }

    public Context getContext() {
        return this.application;
    }

    public QfqBaseInfo.ResExt getResExt() {
        return this.resExt;
    }

    public String getSdkVersion() {
        return "4.0.9.5";
    }

    /**
     * Returns null, never an empty string, when any link from user to token is missing or the
     * token is empty.
     */
    public String getToken() {
        return user != null && user.getExt() != null && !DeviceUtil.isEmpty(user.getExt().getToken()) ? user.getExt().getToken() : null;
    }

    public String getGaid() {
        return gaid;
    }

    public String getUserId() {
        return this.user != null && !DeviceUtil.isEmpty(this.user.getModel().getId()) ? this.user.getModel().getId() : null;
    }

    public QfqUser getUser() {
        return this.user;
    }

    public JSONObject getOrganicAttribution() {
        return organicAttribution;
    }

    /**
     * End of the organic branch: stores the install data and marks the Adjust branch done, which
     * may trigger the config request.
     */
    private void onOrganicAttribution(JSONObject attribution){
        organicAttribution = attribution;
        adjustInitialized.set(true);
        tryFinishInit();
    }

    /**
     * Ignores null and callbacks already queued (by equals), so a callback passed twice is called
     * only once per round.
     */
    public final synchronized void addInitCallback(QfqInitializeCallback callback) {
        if (callback == null) return;
        if (!initCallbacks.contains(callback)) {
            initCallbacks.add(callback);
        }
    }

    /**
     * Works on a copy and clears the shared list first, so each callback is told once. Callbacks
     * run while the lock is held; because the lock is reentrant, a callback that calls
     * addInitCallback goes into the emptied list for the next round.
     */
    public final synchronized void notifyInitCallbacks(boolean success, String error) {
        Log.d("QfqTest", "callbackAction size:" + initCallbacks.size());
        if (initCallbacks.size() > 0) {
            List<QfqInitializeCallback> snapshot = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
            Iterator<QfqInitializeCallback> it = snapshot.iterator();
            while (it.hasNext()) {
                QfqInitializeCallback callback = it.next();
                if (success) {
                    callback.onQfqInitSucceed();
                } else {
                    callback.onQfqInitFailed(error);
                }
                it.remove();
            }
        }
    }

    /**
     * Same copy-then-clear pattern as notifyInitCallbacks, and null entries are skipped.
     */
    public final synchronized void notifyAttributionListeners(boolean success, String error) {
        if (attributionListeners.size() > 0) {
            List<QfqInnerEventUtil.RefreshAttributionListener> snapshot = new ArrayList<>(attributionListeners);
            attributionListeners.clear();
            Iterator<QfqInnerEventUtil.RefreshAttributionListener> it = snapshot.iterator();
            while (it.hasNext()) {
                QfqInnerEventUtil.RefreshAttributionListener listener = it.next();
                it.remove();
                if (listener != null) {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        listener.onError(error);
                    }
                }
            }
        }
    }

    /**
     * With a config already loaded, the callback is told of success at once. Otherwise startInit
     * runs, which returns early if a load is in progress, so the callback waits in the queue for
     * that load.
     */
    public void initWithCallback(QfqInitializeCallback callback) {
        if (callback != null) addInitCallback(callback);
        if (getInstance().getAdConfigModel() == null) {
            configReady.set(false);
            startInit();
        } else {
            configReady.set(true);
            notifyInitCallbacks(true, null);
        }
    }

    /**
     * Rewrites the AppLovin meta-data on every call before returning the SDK instance; returns
     * null when no config or no MAX key is loaded.
     */
    public AppLovinSdk getAppLovinSdk(Context context) {
        if (getInstance().getAdConfigModel() == null || StringChecker.isEmpty(getInstance().getAdConfigModel().getMaxSdkKey())) {
            return null;
        }
        applyAppLovinMetaData();
        return AppLovinSdk.getInstance(context);
    }

    /**
     * Unlike requestAdConfig, this reports only to the given callback, which must be non-null, and
     * never notifies the shared queue. On success applyAdConfig has run, and restarted the ad
     * SDKs, before the callback fires.
     */
    public void requestAdConfigWithCallback(QfqInitializeCallback callback) {
        QfqReqInfo req = new QfqReqInfo();
        ApiClient.getInstance().getAdConfig(req, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                QfqAdConfig bean = gson.fromJson(response.toString(), QfqAdConfig.class);

                // A response is accepted only with a parsed body, a model and status 0; anything
                // else fails with a fixed message.
                if (bean != null && bean.getModel() != null && bean.getStatus() == 0) {
                    applyAdConfig(response, bean);
                    callback.onQfqInitSucceed();
                } else {
                    callback.onQfqInitFailed("QfqAdConfig Object instance error");
                }
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                callback.onQfqInitFailed(error.getMessage());
            }
        });
    }

    /**
     * Final step of the start-up chain, called from tryFinishInit. On success the queued callbacks
     * are told only after applyAdConfig has started the ad SDKs; on either failure the requesting
     * flag is cleared so a later startInit can try again.
     */
    public void requestAdConfig() {
        QfqLifeCycleManager.getInstance().initialize(application);
        QfqReqInfo req = new QfqReqInfo();
        ApiClient.getInstance().getAdConfig(req, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                QfqAdConfig bean = gson.fromJson(response.toString(), QfqAdConfig.class);

                if (bean != null && bean.getModel() != null && bean.getStatus() == 0) {
                    applyAdConfig(response, bean);
                    notifyInitCallbacks(true, null);
                } else {
                    isRequesting().set(false);
                    notifyInitCallbacks(false, "QfqAdConfig Object instance error");
                }
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                isRequesting().set(false);
                notifyInitCallbacks(false, "VolleyError:" + error.getMessage());
            }
        });
    }

    /**
     * The app ID and key come from AdManager, not from the config model. Only the ID is trimmed,
     * an empty ID is passed on unchanged, and both init outcomes are only logged.
     */
    public void initTopOn() {
        OfmSDK.setLogDebug(getInstance().config.isDebug());
        OfmSDK.setPersonalizedAdState(1);
        String toponAppId = AdManager.getAppId("topon_un");
        String toponAppKey = AdManager.getAppKey("topon_un");
        if(!DeviceUtil.isEmpty(toponAppId)) toponAppId = toponAppId.trim();
        OfmSDK.initSDK(application, toponAppId, toponAppKey, "", new OfmSDKInitListener() {
            @Override
            public void onInitFail(String errorMsg) {
                Log.d("ofmTopOn", "initTopOn: onInitFail: " + errorMsg);
            }

            @Override
            public void onInitSuccess() {
                Log.d("ofmTopOn", "initTopOn: onInitSuccess:" + OfmSDK.getCurrentMediationConfig());
            }
        });
    }

    /**
     * Returns without calling the listener when no MAX key is loaded. The meta-data is written
     * before the SDK instance is fetched, and keywords are set before initializeSdk.
     */
    public void initAppLovin(AppLovinSdk.SdkInitializationListener listener) {
        if (getInstance().getAdConfigModel() == null || StringChecker.isEmpty(getInstance().getAdConfigModel().getMaxSdkKey())) {
            return;
        }
        applyAppLovinMetaData();
        AppLovinSdk.getInstance(application).getSettings().setCreativeDebuggerEnabled(getInstance().config.isDebug());
        AppLovinSdk.getInstance(application).setMediationProvider("max");
        setAppLovinKeywords();

        AppLovinSdk.initializeSdk(application, listener);
    }

    /**
     * The static requesting flag makes overlapping calls start only one chain. Both branches start
     * here and the timeout is posted last; it calls onInitTimeout after 15000 ms unless
     * tryFinishInit clears it first.
     */
    public final void startInit() {
        if (requesting.get()) {
            return;
        }
        requesting.set(true);
        // The advertising-ID branch starts only after ServerTime has finished its own init.
        ServerTime.init(application, () -> {
            fetchGaid();
        });
        // With no Adjust key, initAdJust calls back at once, so the organic check still runs.
        initAdJust(()-> checkOrganicInstall());

        mainHandler.postDelayed(this::onInitTimeout, 15000);
    }

    private void fetchGaid() {
        DeviceUtil.getGaidAsync(application, this::onGaidReceived);
    }

    /**
     * Stores the ID on the thread DeviceUtil calls back on, then moves the config patch and the
     * Sensors setup onto the main looper.
     */
    private void onGaidReceived(String gaid) {
        Log.i("initSdk", "getGAID:" + gaid);
        this.gaid = gaid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (configPatch != null) {
                    configPatch.uniqueAttainable();
                }
                // The Sensors branch counts as done only when this callback fires; if it never
                // does, the timeout sets the flag instead.
                QfqSensorsUtil.initSensorSdk(application, config.isDebug(), config.getAppId(), ()-> {
                    Log.i("initSdk", "sensors success");
                    sensorsInitialized.set(true);
                    checkInitDone();
                });
            }
        });
    }

    private void checkInitDone() {
        tryFinishInit();
    }

    /**
     * Called at the end of each branch and from the timeout, and acts only once both flags are
     * true. Clearing every main-handler message removes the pending timeout so it cannot fire
     * after the request is sent.
     */
    public final void tryFinishInit() {
        Log.i("initSdk", "hasRequest:" + requesting.get()+"----isInitSensors:"+sensorsInitialized.get()+"----initADJustSdk:"+adjustInitialized.get());
        if (adjustInitialized.get() && sensorsInitialized.get()) {
            mainHandler.removeCallbacksAndMessages(null);
            requestAdConfig();
        }
    }

    /**
     * Skipped once a config is loaded. Only an Adjust network of "organic", in any letter case,
     * waits for install data; a null attribution or any other network marks the Adjust branch done
     * at once.
     */
    private void checkOrganicInstall() {
        if (configReady.get()) {
            return;
        }
        if(QfqAdJustUtil.getAttribution() != null && QfqAdJustUtil.getAttribution().network.equalsIgnoreCase("organic")){
            QfqGPInstallUtils.startConnection(application, attribution -> {
                onOrganicAttribution(attribution);
            });
        }
        else {
            adjustInitialized.set(true);
            tryFinishInit();
        }
    }

    /**
     * Forces both branch flags so the config is requested even when Sensors or the organic lookup
     * has not answered within 15 seconds.
     */
    private void onInitTimeout() {
        adjustInitialized.set(true);
        sensorsInitialized.set(true);
        Log.i("initSdk", "initSdk timeout");
        tryFinishInit();
    }

    /**
     * Must run before any other init path, since those read application and config. MMKV is set up
     * before startInit because applyAdConfig writes to the default MMKV store, and the base URL is
     * set before the first config request.
     */
    public void initSdk(Application application, QfqConfig config, QfqInitializeCallback callback, IQfqConfigPatch configPatch) {
        this.application = application;
        this.config = config;
        this.configPatch = configPatch;
        // Seen from the start, so the game's first activity counts for the foreground and closing.
        QfqLifeCycleManager.getInstance().initialize(application);
        MMKV.initialize(application);
        ApiClient.getInstance().setBaseUrl(DeviceUtil.getConfigValue(this.application, "BASE_URL_KEY"));

        addInitCallback(callback);

        startInit();
    }

    /**
     * With no config yet, debug mode is assumed on.
     */
    public boolean isDebug() {
        return this.config != null ? this.config.isDebug() : true;
    }

    /**
     * The server channel wins when it is non-empty; otherwise the local config channel is used,
     * which may be null.
     */
    public String getChannel() {
        return this.adConfigModel != null && !DeviceUtil.isEmpty(this.adConfigModel.getChannel()) ? this.adConfigModel.getChannel() : this.getConfigChannel();
    }

    public String getConfigAppId() {
        return this.config != null && !DeviceUtil.isEmpty(this.config.getAppId()) ? this.config.getAppId() : null;
    }

    public String getConfigChannel() {
        return this.config != null && !DeviceUtil.isEmpty(this.config.getAppChannel()) ? this.config.getAppChannel() : null;
    }

    /**
     * Computed on first use and cached. Any exception is swallowed, leaving the value null or
     * empty so the next call tries again; with no application set, the current value is returned
     * as is.
     */
    public String getDeviceId() {
        if (DeviceUtil.isEmpty(deviceId)) {
            try {
                if (this.application != null) {
                    synchronized (this) {
                        deviceId = DeviceUtil.getDeviceId(this.application);
                    }
                }
            } catch (Exception e) {

            }
        }
        return deviceId;
    }

    public void addAttributionListener(QfqInnerEventUtil.RefreshAttributionListener listener) {
        // 仅在 turn==0 时允许重复请求归因
        if (getInstance().getAdConfigModel() == null || getInstance().getAdConfigModel().getTurn() != 0) {
            return;
        }
        // An empty list means no request is pending, so this listener starts one; otherwise it
        // only joins the queue.
        if (attributionListeners.size() <= 0) {
            attributionListeners.add(listener);
            requestAttribution();
        }else {
            attributionListeners.add(listener);
        }
    }

    /**
     * Static helper the delayed poll uses to call requestAttribution again on the captured
     * instance.
     */
    private static void triggerAttributionRefreshSelf(AdSdkManager self) { self.requestAttribution(); }

    /**
     * When turn is not 0, the config is reloaded through requestAdConfigWithCallback before
     * listeners are told, so they see the new model. Every failure, whether an error status, an
     * empty body or a network error, clears the listeners with an error.
     */
    public final void requestAttribution() {
        ApiClient.getInstance().refreshAttribution(new ApiRequest.ResponseListener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                QfqRefreshAttribution bean = new Gson().fromJson(response.toString(), QfqRefreshAttribution.class);
                if (bean != null && bean.getModel() != null && bean.getStatus() == 0) {
                    // While the server reports turn 0, attribution is polled again after interval
                    // seconds, for example 30 gives 30000 ms. A negative interval stops polling,
                    // and the pending listeners are told that turn stays 0.
                    if (bean.getModel().getTurn() == 0) {
                        if (bean.getModel().getInterval() > -1) {
                            // new Handler() binds to the looper of the thread running this
                            // response callback.
                            new Handler().postDelayed(new Runnable() { @Override public void run() {
                                    triggerAttributionRefreshSelf(AdSdkManager.this);
                            } }, bean.getModel().getInterval() * 1000L);
                        } else {
                            notifyAttributionListeners(false, "turn is 0");
                        }
                    } else {
                        requestAdConfigWithCallback(new QfqInitializeCallback() {
                            @Override public void onQfqInitFailed(String error) { notifyAttributionListeners(false, "response is error:" + error); }
                            @Override public void onQfqInitSucceed() { notifyAttributionListeners(true, null); }
                        });
                    }
                } else {
                    notifyAttributionListeners(false, "response is error");
                }
            }
        }, new ApiRequest.ErrorListener() {
            @Override public void onErrorResponse(ApiError error) {
                notifyAttributionListeners(false, error.getMessage());
            }
        });
    }

    /**
     * Needs a loaded model with a MAX key; without one, the resulting NullPointerException lands
     * in the general catch, as it does when the manifest has no meta-data bundle. The key is
     * decrypted with AesUtil's default key before it is stored.
     */
    public final void applyAppLovinMetaData() {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            bundle.putString("applovin.sdk.key", AesUtil.decryptWithDefaultKey(getInstance().getAdConfigModel().getMaxSdkKey()));

            // 通过反射把带解密后 SDK key 的 meta-data 写入 AppLovin 的缓存
            com.applovin.impl.sdk.utils.e_2 appLovinMetaData = com.applovin.impl.sdk.utils.e_2.a(application);
            Field field = appLovinMetaData.getClass().getDeclaredField("c");
            field.setAccessible(true);
            field.set(appLovinMetaData, bundle);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AndroidManifest", "Failed to get meta data.", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A channel of "gp" gives the single keyword "channel:gp", and a null channel gives
     * "channel:null". getAppLovinSdk writes the meta-data again.
     */
    public final void setAppLovinKeywords() {
        List<String> keywords = Arrays.asList("channel:" + getChannel());
        AppLovinSdk appLovinSdk = getAppLovinSdk(application);
        if (appLovinSdk != null) {
            appLovinSdk.getTargetingData().setKeywords(keywords);
        }
    }

    /**
     * Uses interactive platform 1 and skips when there is no such entry or its ceiling count is 0
     * or less; init completion is only logged.
     */
    public final void initAdFly() {
        QfqAdConfig.InteractiveConfig interactiveConfig = getInteractiveConfig(1);
        if (interactiveConfig == null || interactiveConfig.getCeilingCount() <= 0) return;

        j_2.a builder = new j_2.a();
        builder.a(interactiveConfig.getAppKey());
        builder.b(interactiveConfig.getSecret());
        j_2 adFlyConfig = builder.c();

        // Initialize the SDK with AdFly config and a callback listener
        com.adfly.sdk.core.g_2.s(application, adFlyConfig, new k_2() {
            @Override
            public void a() {
                Log.d("AdFly", "onInitializationFinished: ");
            }
        });
    }

    /**
     * Uses platform 0. A new-style entry wins, and its key is used whatever its ceiling; only the
     * old-style entry needs a positive ceiling count. Init is skipped when the key is empty or
     * OkSpin already reports init, and the proxy listener is set before initSDK.
     */
    public final void initOkSpin() {
        String appKey = "";
        QfqAdConfig.NewInteractiveConfig newInteractiveConfig = getNewInteractiveConfig(0);
        if (newInteractiveConfig != null) {
            appKey = newInteractiveConfig.getAppKey();
        } else {
            QfqAdConfig.InteractiveConfig interactive = getInteractiveConfig(0);
            if (interactive != null && interactive.getCeilingCount() > 0) {
                appKey = interactive.getAppKey();
            }
        }
        if (!DeviceUtil.isEmpty(appKey)) {
            if (!OkSpin.isInit()) {
                QfqSpinProxy.setListener();
                OkSpin.debug(getInstance().config.isDebug());
                OkSpin.initSDK(appKey);
            }
        }
    }

    /**
     * Does nothing when the AdMob init provider class is absent. Errors while registering the
     * decrypted key are swallowed.
     */
    public final void initAdMob() {
        try {
            Class.forName("com.google.android.gms.ads.MobileAdsInitProvider");
        } catch (ClassNotFoundException e) {
            return;
        }

        // No AdMob key is registered before a config loads, and an empty decrypted key is skipped.
        if (adConfigModel != null) {
            String admobKey = AesUtil.decryptWithDefaultKey(adConfigModel.getAbk());
            if (!TextUtils.isEmpty(admobKey)) {
                try {
                    zzbvd.zza().zzb(application, admobKey);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * initAdMob runs last.
     */
    public final void onConfigLoaded() {
        // Called from applyAdConfig after the model is stored, so this guard only stops calls made
        // before any load. AppLovin is started with no listener.
        if (getInstance().getAdConfigModel() == null) return;
        initAppLovin(null);
        initTopOn();
        initOkSpin();
        initAdFly();
        initAdMob();
    }

    /**
     * Linear scan that returns the first entry for the platform, so later duplicates are ignored;
     * returns null when the list is missing or nothing matches.
     */
    public QfqAdConfig.InteractiveConfig getInteractiveConfig(int interactivePlatform) {
        if (getAdConfigModel() == null || getAdConfigModel().getInteractiveConfig() == null) {
            return null;
        }
        for (int i = 0; i < getAdConfigModel().getInteractiveConfig().size(); i++) {
            QfqAdConfig.InteractiveConfig interactiveConfig = getAdConfigModel().getInteractiveConfig().get(i);
            if (interactiveConfig.getInteractivePlatform() == interactivePlatform) {
                return interactiveConfig;
            }
        }
        return null;
    }

    /**
     * Same first-match lookup over the new-style list.
     */
    public QfqAdConfig.NewInteractiveConfig getNewInteractiveConfig(int interactivePlatform) {
        if (getAdConfigModel() == null || getAdConfigModel().getNewInteractiveConfig() == null) {
            return null;
        }
        for (int i = 0; i < getAdConfigModel().getNewInteractiveConfig().size(); i++) {
            QfqAdConfig.NewInteractiveConfig newInteractiveConfig = getAdConfigModel().getNewInteractiveConfig().get(i);
            if (newInteractiveConfig.getInteractivePlatform() == interactivePlatform) {
                return newInteractiveConfig;
            }
        }
        return null;
    }

    /**
     * With no Adjust key, the callback runs at once on the calling thread, so start-up never waits
     * on Adjust in that case.
     */
    public final void initAdJust(QfqAdJustUtil.QfqADJustCallback callback) {
        if (!StringChecker.isEmpty(config.getAdJustKey())) {
            QfqAdJustUtil.initAdJust(application, config.getAdJustKey(), config.isDebug(), callback);
        }else {
            callback.onConversionData();
        }
    }

    /**
     * Runs on both config paths. The flags are set first, so the state reads as loaded before the
     * signature check and the ad SDK init finish.
     */
    public final void applyAdConfig(JSONObject response, QfqAdConfig bean) {
        configJson = response.toString();
        adConfigModel = bean.getModel();
        resExt = bean.getExt();
        configReady.set(true);
        requesting.set(false);

        // tr 签名校验不通过时关闭 turn 与 adTurn
        if (!TextUtils.equals(bean.getModel().getTr(),
                Md5Util.md5(config.getAppSecret() +
                        config.getAppId() + bean.getModel().getChannel() + bean.getModel().getTurn()).toUpperCase())) {
            // The expected value is the upper-case MD5 of app secret, app ID, channel and turn
            // joined as strings; secret "s", ID "7", channel "gp" and turn 1 hash "s7gp1", and a
            // null part joins as "null". Since adConfigModel is this same model, the zeroed turns
            // also apply in memory.
            bean.getModel().setTurn(0);
            bean.getModel().setAdTurn(0);
        }

        // The checked turn values are saved here, while configJson and the MMKV copy keep the
        // server's raw response.
        SpUtil.putInt(application, "qfq_turn", bean.getModel().getTurn());
        SpUtil.putInt(application, "qfq_ad_turn", bean.getModel().getAdTurn());

        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("QFQ_AD_INFO_367", response.toString());
        mmkv.encode("ADJUST_OVER", true);
        // A group ID of 0 or less leaves any earlier stored value in place.
        if (bean.getModel().getTemplateAppGroupId() > 0) {
            mmkv.encode("QFQ_TEMPLATE_GROUP_ID", bean.getModel().getTemplateAppGroupId());
        }
        AdDailyCounter.resetDailyCounts(bean.getModel());

        // The ad networks start before the global adapter is chosen and before CoinManager init.
        onConfigLoaded();
        // A non-empty adLoadingSelf in the template selects GlobalAdapterSelf; a missing template
        // or an empty value selects GlobalAdapter.
        if (adConfigModel.getTemplate() != null && !DeviceUtil.isEmpty(adConfigModel.getTemplate().getAdLoadingSelf())) {
            AdViewRegistry.setGlobalAdapter(new GlobalAdapterSelf());
        }else {
            AdViewRegistry.setGlobalAdapter(new GlobalAdapter());
        }
        CoinManager.getInstance().init(application);
    }

}
