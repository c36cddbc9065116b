/*
 * Shows an AppLovin MAX banner inside a caller's container and reports its events. loadBannerAd
 * creates the reporter and the ad view, registers this object as the view's listener, adds the
 * view and starts the load. The listener methods then report events and forward them to the
 * BannerAdListener kept from that call. Both load failures and display failures reach that
 * listener as 7200.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tortaren.sdk.tool.QfqBannerAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.manager.AdManager;

public class MaxBannerLoader extends AdLoaderBase implements QfqBannerAdLoader, MaxAdViewAdListener {

    public MaxAdView adView;
    public BannerAdListener bannerListener;

    public MaxBannerLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
    }

    @Override
    public void loadBannerAd(ViewGroup container, BannerAdListener bannerAdListener) {
        reporter = QfqEventReporter.create(this.slot, 2, getAdInfo());
        bannerListener = bannerAdListener;
        adView = new MaxAdView(getAdInfo().getAdId(), getActivity());
        adView.setListener(this);
        boolean isTablet = AppLovinSdkUtils.isTablet(getActivity());
        // 90 dp on tablets and 50 dp otherwise, at full container width; a phone at density 2.0
        // gets a 100 px high banner.
        int heightPx = AppLovinSdkUtils.dpToPx(getActivity(), isTablet ? 90 : 50);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
        container.addView(adView);
        adView.loadAd();
        reportEvent("QFQBannerAd", "adRequest", "");

    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        String errorMsg = String.format("code:%d,message:%s", error.getCode(), error.getMessage());
        reportEvent("QFQBannerAd", "onRenderFail", errorMsg);
        // The listener always gets 7200 here, with MAX's own code and message only inside the
        // text.
        bannerListener.onError(7200, errorMsg);
    }

    @Override
    public void onAdClicked(MaxAd ad) {

        reportEvent("QFQBannerAd", "onAdClicked", "");
        bannerListener.onAdClicked();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void onAdDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        QfqAdEventInfo eventInfo = buildMaxEventInfo(ad);
        reporter
                .platform(eventInfo.getPlatform())
                .codeId(eventInfo.getPlatformId())
                .extValue(eventInfo.getExtValue())
                .eeop(eventInfo.getExtValue())
                .eeopCodeId(eventInfo.getEeopCodeId());
        // Revenue goes through AdManager.toCentString as the bidding ecpm. recordShow logs the
        // show with its code ids before the listener hears of it.
        reporter.biddingEcpm(AdManager.toCentString(ad.getRevenue()));
        reportEvent("QFQBannerAd", "onAdShow", "");

        AdManager.recordShow(eventInfo.getEeopCodeId(), eventInfo.getPlatform(), eventInfo.getPlatformId());
        bannerListener.onAdShow();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Hiding the banner is passed on as a dislike close.
        bannerListener.onDislikeClose();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        String errorMsg = String.format("code:%d,message:%s", error.getCode(), error.getMessage());
        reportEvent("QFQBannerAd", "onRenderFail", errorMsg);
        bannerListener.onError(7200, errorMsg);
    }
}
