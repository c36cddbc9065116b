/*
 * Loads one banner ad for a slot, places its view in a container the caller supplies, and reports
 * request, show, click and failure events while passing them on to a BannerAdListener.
 * loadBannerAd must run first, because it sets the reporter, listener, container and size that
 * every later callback reads. The banner loader calls back into this object with load results. The
 * loaded ad calls back with show, click and close events.
 */
package ad.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ofm.banner.api.OfmBanner;
import com.ofm.banner.api.OfmBannerAd;
import com.ofm.banner.api.OfmBannerEventListener;
import com.ofm.banner.api.OfmBannerLoadListener;
import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;
import com.tortaren.sdk.tool.QfqBannerAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.HashMap;
import java.util.Map;

import ad.manager.AdManager;
import ad.manager.DisplayUtils;

public class BannerAdLoader extends AdLoaderBase implements
        QfqBannerAdLoader, OfmBannerLoadListener, OfmBannerEventListener {
    public BannerAdListener bannerListener;
    public ViewGroup container;
    /**
     * width and height are in pixels. loadBannerAd computes them, passes them to the SDK as
     * key_width and key_height, and onBannerLoaded reuses them as layout params when it adds the
     * view.
     */
    public int width;
    public int height;
    public OfmBanner banner;
    public OfmBannerAd bannerAd;

    public BannerAdLoader(QfqAdSlot slot, QfqAdInfo info, Activity activity) {
        super(slot, info, activity, false);
    }

    @Override
    public void loadBannerAd(ViewGroup container, BannerAdListener listener) {
        reporter = QfqEventReporter.create(slot, 2, getAdInfo());
        bannerListener = listener;
        this.container = container;
        banner = new OfmBanner(getActivity(), getAdInfo().getAdId());
        banner.setAdListener(this);

        // Width is the screen width minus 70 dp, and height is a fixed 50 dp. On a screen 1080
        // pixels wide where 70 dp converts to 210 pixels, the banner is 870 pixels wide.
        width = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dpToPx(getActivity(), 70.0F);
        height = DisplayUtils.dpToPx(getActivity(), 50.0F);

        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        banner.setConfigMap(localExtra);

        banner.load(null);
        reportEvent("QFQBannerAd", "adRequest", "");

    }

    @Override
    public void onAdDestroy() {
        // Destroys an ad the banner still holds, and the one popped in onBannerLoaded.
        OfmBannerAd held = null != banner ? banner.popBannerAd() : null;
        if (null != held) {
            held.destroy();
        }
        if (null != bannerAd) {
            bannerAd.destroy();
        }
    }

    @Override
    public void onBannerLoaded(IFilledAdInfo filledAdInfo) {
        // popBannerAd takes the loaded ad from banner; it is kept for onAdDestroy. The event
        // listener goes on that ad, not on banner.
        bannerAd = banner.popBannerAd();
        bannerAd.setEventListener(this);
        View view = bannerAd.getBannerView();
        // container is not cleared first, so any views it already holds stay in place next to the
        // banner.
        container.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void onBannerFailed(OfmAdError ofmAdError) {
        final String error = String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s", ofmAdError.getErrorCode(), ofmAdError.getErrorMsg(), ofmAdError.getPlatformErrorCode(), ofmAdError.getPlatformErrorMsg());
        reportEvent("QFQBannerAd", "onRenderFail", error);
        // The listener gets the fixed code 12200 along with the same text that was reported.
        bannerListener.onError(12200, error);
    }

    @Override
    public void onBannerClicked(IAdInfo adInfo) {
        reportEvent("QFQBannerAd", "onAdClicked", "");
        bannerListener.onAdClicked();
    }

    @Override
    public void onBannerClose(IAdInfo adInfo) {
        bannerListener.onDislikeClose();
    }

    @Override
    public void onBannerShow(IAdInfo adInfo) {
        // The reporter is filled with the shown ad's platform, ids and revenue in cents before the
        // onAdShow event is reported and the show is recorded.
        final QfqAdEventInfo adEventInfo = buildTopOnEventInfo(adInfo);
        reporter.platform(adEventInfo.getPlatform())
                .codeId(adEventInfo.getPlatformId())
                .extValue(adEventInfo.getExtValue())
                .eeop(adEventInfo.getExtValue())
                .eeopCodeId(adEventInfo.getEeopCodeId());
        reporter.biddingEcpm(AdManager.toCentString(adInfo.getRevenue()));
        reportEvent("QFQBannerAd", "onAdShow", "");

        AdManager.recordShow(adEventInfo.getEeopCodeId(), adEventInfo.getPlatform(), adEventInfo.getPlatformId());

        bannerListener.onAdShow();
    }
}
