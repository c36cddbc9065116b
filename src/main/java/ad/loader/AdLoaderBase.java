/*
 * Base for ad loaders. It holds the slot, event reporter, ad info and a weak activity reference,
 * and turns AppLovin MAX, ironSource and TopOn impression data into one QfqAdEventInfo shape.
 * reportEvent sends a cloned reporter event for each ad callback: clicks carry a running click
 * count, and show or error events release the ad info from AdManager. countShow counts displays
 * against a per-platform rule and, past its thresholds, finishes the top activity or exits the
 * app. startTimer and pauseTimer drive the registry handle taken at construction.
 */
package ad.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ofm.core.api.adinfo.IAdInfo;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.manager.QfqLifeCycleManager;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;
import com.tortaren.sdk.tool.model.QfqTopOnOriginInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import ui.AdViewRegistry;

public class AdLoaderBase {

    public String tag;

    /**
     * Weak, so the loader does not keep the activity alive. getActivity can therefore return null.
     */
    public WeakReference<Activity> activityRef;

    public QfqAdSlot slot;
    public QfqEventReporter reporter;
    public QfqAdInfo info;
    public int showCount = 0;
    /**
     * Created lazily on the main looper and shared by all loaders.
     */
    public static Handler mainHandler;
    public AdViewRegistry.Handle adHelper;

    /**
     * Raised before each click report and included in the kill and close reports.
     */
    public int clickCount;

    public AdLoaderBase(QfqAdSlot slot, QfqAdInfo info, String tag, Activity activity, boolean recordActivity) {
        this(slot, info, activity, recordActivity);
        this.tag = tag;
    }

    public AdLoaderBase(QfqAdSlot slot, QfqAdInfo info, Activity activity, boolean recordActivity) {
        this.slot = slot;
        this.activityRef = new WeakReference<>(activity);
        this.info = info;
        // Only loaders built with recordActivity attach to AdViewRegistry. The others keep
        // adHelper null, so the timer methods do nothing for them.
        if (recordActivity && adHelper ==null) {
            this.adHelper = AdViewRegistry.getInstance().attach(activityRef.get());
        }
    }

    public Activity getActivity() {
        return (this.activityRef != null) ? this.activityRef.get() : null;
    }

    public String getTag() {
        return tag;
    }

    public QfqAdEventInfo buildMaxEventInfo(MaxAd maxAd) {
        // All whitespace is stripped, so "Google AdMob" becomes "GoogleAdMob". For AppLovin's own
        // networks the ad unit id replaces the network placement as source id.
        String networkName = maxAd.getNetworkName().replaceAll("\\s*","");
        String sourceId =  maxAd.getNetworkPlacement();
        if (networkName.equals("AppLovin")||networkName.equals("APPLOVIN_EXCHANGE")){
            sourceId = maxAd.getAdUnitId();
        }
        String adId = maxAd.getAdUnitId();
        return new QfqAdEventInfo(sourceId, networkName, "max_un", adId);
    }

    /**
     * Each field defaults to an empty string. An exception from the impression data accessors is
     * swallowed, so any values read before it are still reported.
     */
    public QfqAdEventInfo buildIronSourceEventInfo(ImpressionData impressionData) {
        String sourceId = "";
        String adPlatform = "";
        String adId = "";
        String ecpm = "";
        try {
            if (!DeviceUtil.isEmpty(impressionData.getAdNetwork())){
                adPlatform = impressionData.getAdNetwork().replaceAll("\\s*","");
            }
            if (impressionData.getRevenue() != null) {
                ecpm = AdManager.toCentString(impressionData.getRevenue().doubleValue());
            }
            sourceId = impressionData.getInstanceId();
            adId = impressionData.getAdUnit();
        }catch (Exception e){

        }
        return new QfqAdEventInfo(sourceId, adPlatform, "ironsource", adId, ecpm);
    }

    /**
     * Mediation id 1 reports "topon_un". Network firm 47 takes its name and placement from the
     * origin JSON, and other firms map their id through DeviceUtil. Mediation id 4 uses the firm
     * name and reports "max_un". Any other mediation id leaves the platform empty.
     */
    public QfqAdEventInfo buildTopOnEventInfo(IAdInfo adInfo) {
        String adPlatform = "";
        String sourceId = adInfo.getNetworkPlacementId();
        String mediation = "topon_un";
        if (adInfo.getMediationId() == 1) {
            if (adInfo.getNetworkFirmId() == 47) {
                Gson gson = new Gson();
                QfqTopOnOriginInfo originInfo = gson.fromJson(adInfo.getOriginJsonString(), QfqTopOnOriginInfo.class);
                if (originInfo != null) {
                    adPlatform = originInfo.getExt_info().getNetworkName();
                    sourceId = originInfo.getExt_info().getNetworkPlacement();
                }

            } else {
                adPlatform = DeviceUtil.getAdPlatformName(adInfo.getNetworkFirmId());
            }
        } else if (adInfo.getMediationId() == 4) {
            adPlatform = adInfo.getNetworkFirmName();
            mediation = "max_un";
        }

        adPlatform = adPlatform.replaceAll("\\s*","");
        String adId = adInfo.getOfmPlacementId();
        return new QfqAdEventInfo(sourceId, adPlatform, mediation, adId);
    }

    public void reportEvent(String className, String methodName, String paramValue) {
        if (reporter != null) {
            if (!DeviceUtil.isEmpty(methodName)) {
                // The first click sends clickTimes 1 because of the pre-increment. Clicks always
                // send paramValue "true" and skip the generic report.
                if (methodName.equals("onAdVideoBarClick")||methodName.equals("onAdClicked")) {
                    reporter.clone()
                            .actionId(slot.getActionId())
                            .taskId(slot.getTaskId())
                            .className(className)
                            .methodName(methodName)
                            .paramValue("true")
                            .loadSecond(getElapsedSeconds())
                            .clickTimes(++clickCount)
                            .report();
                    return;
                } else if (methodName.equals("onAdShow")) {
                    // Param 1 is set for backup loaders by AdManagerImpl. The value is "1", or for
                    // example "1,max" when an error channel is recorded.
                    if (slot.getParam() == 1) {
                        String value = "1";
                        if (!DeviceUtil.isEmpty(slot.getErrChannel())) {
                            value += "," + slot.getErrChannel();
                        }
                        reporter.clone()
                                .actionId(slot.getActionId())
                                .taskId(slot.getTaskId())
                                .className(className)
                                .methodName(methodName)
                                .paramValue(value)
                                .loadSecond(getElapsedSeconds())
                                .report();
                    } else {
                        reporter.clone()
                                .actionId(slot.getActionId())
                                .taskId(slot.getTaskId())
                                .className(className)
                                .methodName(methodName)
                                .loadSecond(getElapsedSeconds())
                                .report();
                    }
                    // After a show the ad info is removed from AdManager, and the generic report
                    // below is skipped.
                    releaseAd();
                    return;
                }else if (methodName.equals("onError")) {
                    // An error also releases the ad info, then falls through to the generic
                    // report.
                    releaseAd();
                }
            }

            reporter.clone()
                    .actionId(slot.getActionId())
                    .taskId(slot.getTaskId())
                    .className(className)
                    .methodName(methodName)
                    .paramValue(paramValue)
                    .loadSecond(getElapsedSeconds())
                    .biddingEcpm("")
                    .report();
        }
    }

    /**
     * Without a rule for this code and platform, the show is not counted. With a rule of qty 3 and
     * max qty 5, shows 1 and 2 do nothing unless isCustom is set, shows 3 and 4 close the top
     * activity, and show 5 or later exits the app.
     */
    public void countShow(boolean isCustom, String codeId, String adPlatform) {
        final QfqAdConfig.PlatformRuleBean rule = AdManager.findPlatformRule(codeId, adPlatform);
        if (rule==null){
            return;
        }
        showCount++;
        final int limitCount = rule.getSingleAdSourceQty();
        final int maxLimitCount = rule.getSingleAdSourceMaxQty();
        if (showCount >= maxLimitCount) {
            reportKill(showCount);
        } else if (isCustom || showCount >= limitCount) {
            reportHandlerClose(showCount);
        }
    }

    public QfqAdInfo getAdInfo() {
        return info;
    }

    /**
     * Requires a non-null reporter. The event is tracked before the process exits.
     */
    public final void reportKill(int showCount) {
        JSONObject jsonEx = new JSONObject();
        try {
            jsonEx.put("ad_tracker_id", reporter.getAdTrackerId());
            jsonEx.put("ad_click_times", clickCount);
            jsonEx.put("skip_count", showCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqSensorsUtil.track("handleKill", jsonEx);
        //结束进程
        QfqLifeCycleManager.getInstance().exitApp();
    }

    /**
     * Reads the top activity name first, so the same name is both finished and reported.
     */
    public final void reportHandlerClose(int showCount) {
        final String skipClassName = QfqLifeCycleManager.getInstance().getTopActivityName();
        //结束页面
        QfqLifeCycleManager.getInstance().finishActivitiesNamed(skipClassName);

        AdLog.log("QfqAdLoader_HandlerClose", "skipCount:" + showCount + "---skipClassName: " + skipClassName);
        JSONObject jsonEx = new JSONObject();
        try {
            jsonEx.put("ad_tracker_id", reporter.getAdTrackerId());
            jsonEx.put("ad_click_times", clickCount);
            jsonEx.put("skip_class_name", skipClassName);
            jsonEx.put("skip_count", showCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqSensorsUtil.track("handleClose", jsonEx);
    }

    /**
     * The begin time must come from SystemClock.uptimeMillis. The cast applies before the
     * division, so 4500 ms gives 4.
     */
    public final int getElapsedSeconds() {
        if (reporter.getBeginTime() > 0) {
            long now = SystemClock.uptimeMillis();
             return (int) (now - reporter.getBeginTime()) / 1000;
        }
        return 0;
    }

    public final void releaseAd() {
        AdManager.removeInfo(info);
    }

    public void pauseTimer(){
        if (adHelper !=null){
            adHelper.pause();
        }
    }

    /**
     * Resumes the handle and schedules a pause 10 s later. Each call posts its own pause.
     */
    public void startTimer(){
        if (adHelper !=null){
            adHelper.resume();
            //10秒后再次暂停
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adHelper !=null){
                        adHelper.pause();
                    }
                }
            }, 10 * 1000L);
        }
    }
}
