/*
 * Loads a TopOn splash ad into a caller-supplied container and shows it as soon as it arrives. It
 * reports request, show, click, close and error events and relays them to a SplashAdListener. The
 * splash field holds the OfmSplash created per load so the load callback can show it. The timedOut
 * flag, set when the SDK reports a load timeout, stops a later arrival from being shown. Load
 * parameters are the screen size in pixels and a fetch timeout of 5000.
 */
package ad.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;
import com.ofm.splash.api.OfmSplash;
import com.ofm.splash.api.OfmSplashListener;
import com.tortaren.sdk.tool.QfqSplashAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.HashMap;
import java.util.Map;

import ad.manager.AdManager;

public class TopOnSplashAdLoader extends AdLoaderBase implements
        QfqSplashAdLoader {
    /**
     * Set to true by onAdLoadTimeout; once it is true, onAdLoaded skips showing.
     */
    public boolean timedOut = false;
    public OfmSplash splash;

    public TopOnSplashAdLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, String scene,
                               Activity activity) {
        super(adSlot, adInfo, scene, activity, true);
        // The adRequest event is reported at construction, before any load call.
        reporter = QfqEventReporter.create(adSlot, 1, getAdInfo());
        // 发送上报请求事件
        reportEvent("QFQSplashAd", "adRequest", "");
    }

    @Override
    public void loadSplashAd(final ViewGroup container,
                             @NonNull final SplashAdListener listener) {
        // Same as the three-argument form with isLoadNext true.
        loadSplashAd(container, listener, true);
    }

    @Override
    public void loadSplashAd(final ViewGroup container,
                             @NonNull final SplashAdListener listener,
                             boolean isLoadNext) {
        // Without a container there is nowhere to show the ad, so the listener gets error 12100
        // and no OfmSplash is created.
        if (container == null) {
            listener.onError(12100, "container is Null", "");
            return;
        }
        // Assigned to the field before load runs, so the callbacks below can reach the instance
        // through splash.
        splash = new OfmSplash(getActivity(), getAdInfo().getAdId(),
                new OfmSplashListener() {
                    @Override
                    public void onAdLoaded(boolean isTimeout, IFilledAdInfo iFilledAdInfo) {
                        // An ad that arrives after the timeout is not shown, since the caller has
                        // already received onTimeout.
                        if (timedOut) {
                            return;
                        }
                        // The container is made visible and raised above its siblings before and
                        // after the SDK draws into it.
                        container.setVisibility(View.VISIBLE);
                        splash.show(getActivity(), container);
                        container.bringToFront();
                    }

                    @Override
                    public void onNoAdError(OfmAdError adError) {
                        // No ad: the SDK error fields are joined into one message, reported as
                        // onError and passed on with code 12100.
                        String msg = String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s",
                                adError.getErrorCode(), adError.getErrorMsg(),
                                adError.getPlatformErrorCode(), adError.getPlatformErrorMsg());
                        // 发送错误事件
                        reportEvent("QFQSplashAd", "onError", msg);
                        if (listener != null) {
                            listener.onError(12100, msg, "");
                        }
                    }

                    @Override
                    public void onAdShow(IAdInfo iAdInfo) {
                        QfqAdEventInfo infoModel = buildTopOnEventInfo(iAdInfo);
                        // Platform data and revenue are set on the reporter before onAdShow is
                        // reported, so that event carries them.
                        reporter.platform(infoModel.getPlatform())
                                .codeId(infoModel.getPlatformId())
                                .extValue(infoModel.getExtValue())
                                .eeop(infoModel.getExtValue())
                                .eeopCodeId(infoModel.getEeopCodeId());
                        reporter.biddingEcpm(AdManager.toCentString(iAdInfo.getRevenue()));
                        // 发送显示事件
                        reportEvent("QFQSplashAd", "onAdShow", "");
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdLoadTimeout() {
                        // 发送关闭事件
                        reportEvent("QFQSplashAd", "onAdClose", "");
                        // A timeout is reported as onAdClose, and the flag blocks any later show.
                        timedOut = true;
                        if (listener != null) {
                            listener.onTimeout();
                        }

                    }

                    @Override
                    public void onAdDismiss(IAdInfo iAdInfo) {
                        // 发送关闭事件
                        reportEvent("QFQSplashAd", "onAdClose", "");
                        // 广告被清除，移除广告视图
                        if (listener != null) {
                            // Dismissal is passed on as onSkip, then the container is hidden and
                            // emptied.
                            listener.onSkip();
                        }
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                    }

                    @Override
                    public void onAdClick(IAdInfo iAdInfo) {
                        // 发送点击事件
                        reportEvent("QFQSplashAd", "onAdVideoBarClick", "");
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
        // 公共参数
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        int height = getActivity().getResources().getDisplayMetrics().heightPixels;
        // 组装参数
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("key_width", width);
        configMap.put("key_height", height);
        // The screen pixel size and fetch_timeout reach the SDK through the config map, which is
        // set before load so this request uses them.
        configMap.put("fetch_timeout", 5000);
        splash.setConfigMap(configMap);
        splash.load(null);
    }
}
