/*
 * Loads one native feed ad sized for a slot, renders it into a container the caller supplies, and
 * reports request, show and click events while passing them on to a FeedAdListener. The
 * constructor creates the reporter. loadFeedAd then stores the listener and container, works out
 * the size and starts the load. A successful load stores the ad and renders it at once, replacing
 * whatever the container held. Impression and click callbacks from the ad then reach the listener.
 */
package ad.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;
import com.ofm.nativead.api.OfmNative;
import com.ofm.nativead.api.OfmNativeAd;
import com.ofm.nativead.api.OfmNativeEventListener;
import com.ofm.nativead.api.OfmNativeLoadListener;
import com.tortaren.sdk.tool.QfqFeedAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.HashMap;
import java.util.Map;

import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.DisplayUtils;

public class FeedAdLoader extends AdLoaderBase implements
        QfqFeedAdLoader, OfmNativeLoadListener, OfmNativeEventListener {
    public QfqFeedAdLoader.FeedAdListener feedListener;
    public OfmNative nativeLoader;
    public ViewGroup container;
    /**
     * Set when a load succeeds and destroyed in onAdDestroy. It is null before the first
     * successful load.
     */
    public OfmNativeAd nativeAd;
    public int height;
    public int width;

    public FeedAdLoader(QfqAdSlot slot, QfqAdInfo info, Activity activity) {
        super(slot, info, activity, false);
        reporter = QfqEventReporter.create(slot, 0, getAdInfo());
    }

    @Override
    public void loadFeedAd(ViewGroup container, @NonNull FeedAdListener listener) {
        reportEvent("QFQFeedAd", "adRequest", "");
        feedListener = listener;
        this.container = container;

        nativeLoader = new OfmNative(getActivity(), getAdInfo().getAdId());
        OfmNative.entryAdScenario(getAdInfo().getAdId());

        nativeLoader.setAdListener(this);

        width = slot.getAdWidth();
        height = slot.getAdHeight();
        // A slot width or height of zero or less falls back to 300 dp by 250 dp. For example, a
        // slot of 0 by 600 pixels gives a width of 300 dp converted to pixels and a height of 600
        // pixels.
        if (width <= 0) {
            width = DisplayUtils.dpIntToPx(getActivity(), 300);
        }
        if (height <= 0) {
            height = DisplayUtils.dpIntToPx(getActivity(), 250);
        }

        // The same pixel size goes to the SDK here and to the rendered view's layout params in
        // renderNativeAd.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        nativeLoader.setConfigMap(localExtra);

        //发起广告请求
        nativeLoader.load(null);
    }

    @Override
    public void onNativeLoaded(OfmNativeAd ofmNativeAd, IFilledAdInfo filledAdInfo) {
        nativeAd = ofmNativeAd;
        renderNativeAd();
    }

    @Override
    public void onNativeFailed(OfmAdError ofmAdError) {
        final String error = String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s", ofmAdError.getErrorCode(), ofmAdError.getErrorMsg(), ofmAdError.getPlatformErrorCode(), ofmAdError.getPlatformErrorMsg());
        // A failure is only passed to the listener, with the fixed code 12000. Unlike the other
        // callbacks, no event is reported.
        feedListener.onError(12000, error);

    }

    @Override
    public void onAdDestroy() {
        if (null != nativeAd) {
            nativeAd.onDestroy();
        }
    }

    @Override
    public void onAdImpressed(IAdInfo iAdInfo) {
        // The impression fills the reporter with the ad's platform, ids and revenue in cents and
        // logs them. It then reports onAdShow and records the show before the listener is told.
        final QfqAdEventInfo adEventInfo = buildTopOnEventInfo(iAdInfo);
        reporter.platform(adEventInfo.getPlatform())
                .codeId(adEventInfo.getPlatformId())
                .extValue(adEventInfo.getExtValue())
                .eeop(adEventInfo.getExtValue())
                .eeopCodeId(adEventInfo.getEeopCodeId());
        reporter.biddingEcpm(AdManager.toCentString(iAdInfo.getRevenue()));
        AdLog.log("QfqAdLoader_TOPON_Feed", "platform: " + adEventInfo.getPlatform() + "-------codeId:" + adEventInfo.getPlatformId() + "-------eeopCodeId:" + adEventInfo.getEeopCodeId());
        reportEvent("QFQFeedAd", "onAdShow", "");
        AdManager.recordShow(adEventInfo.getEeopCodeId(), adEventInfo.getPlatform(), adEventInfo.getPlatformId());
        feedListener.onAdShow();
    }

    @Override
    public void onAdClicked(IAdInfo iAdInfo) {
        reportEvent("QFQFeedAd", "onAdClicked", "");
        feedListener.onAdClicked();
    }

    @Override
    public void onAdVideoStart() {

    }

    @Override
    public void onAdVideoProgress(int progress) {

    }

    @Override
    public void onAdVideoEnd() {

    }

    /**
     * Renders through TopOnNativeAdRender, then clears container so that it holds only this ad
     * view, sized width by height. nativeAd and container must already be set, which
     * onNativeLoaded and loadFeedAd ensure.
     */
    public final void renderNativeAd() {
        View nativeAdView = nativeAd.renderWithView(getActivity(), new TopOnNativeAdRender(getActivity()));
        container.removeAllViews();
        nativeAdView.setLayoutParams((new FrameLayout.LayoutParams(width, height)));
        container.addView(nativeAdView);
    }
}
