/*
 * Loads and shows AppLovin MAX MREC banner views as interaction ads for one ad unit.
 * loadInteractionAd and preloadAd check the SDK, starting it first when needed, and then go
 * through the AdCache helper, which uses loadAd to create and load a MaxAdView and showAd to
 * display it. showAd puts the view in the container saved by loadInteractionAd, or builds a dimmed
 * full-screen overlay with a close button when there is no container. The display listener reports
 * shows and clicks, and onAdDestroy destroys the last shown view.
 */
package ad.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tortaren.sdk.R;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqInteractionAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import app.callback.ActionCallback;
import app.init.AdSdkManager;

public class AppLovinInteractionLoader extends AdLoaderBase
        implements QfqInteractionAdLoader, QfqAdCacheAbleLoader, AdCache.AdDelegate<MaxAdView, QfqInteractionAdLoader.InteractionAdListener> {

    /**
     * Last view passed to showAd, kept so that onAdDestroy can destroy it.
     */
    public MaxAdView adView;
    /**
     * Set by loadInteractionAd and read later by showAd; a null value selects the full-screen
     * overlay.
     */
    public ViewGroup container;
    /**
     * Cache for this ad unit, created with type 3 (the value the reporter also gets); a null ad id
     * becomes "" here only.
     */
    public AdCache helper;

    public AppLovinInteractionLoader(QfqAdSlot sdkSlot, QfqAdInfo adInfo, String path, Activity activity) {
        super(sdkSlot, adInfo, path, activity, true);
        reporter = QfqEventReporter.create(sdkSlot, 3, getAdInfo());
        helper = new AdCache<>(getAdInfo().getChannel(), 3, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void loadInteractionAd(ViewGroup container, @NonNull InteractionAdListener adListener) {
        // The request event is sent before the SDK checks, so it is counted even when the load
        // fails at once.
        reportEvent("QFQInteractionAd", "adRequest", "");
        this.container = container;
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            // notifyError gets no listener here. adListener is told directly, with -1 instead of
            // 7300.
            notifyError(-1, "AppLovinInstanceIsNull:" + (AdSdkManager.getInstance().getAdConfigModel() != null ?
                    AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), null);
            adListener.onError(-1, "AppLovinInstanceIsNull");
            return;
        }

        // SDK is not initialized
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            // The request is queued with the helper only when the initialization callback runs,
            // and this method returns without waiting.
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    // SDK is initialized - load the ad now.
                    helper.addListener(AppLovinInteractionLoader.this, adListener);
                }
            });
            return;
        }

        helper.addListener(this, adListener);
    }

    @Override
    public void onAdDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Fills the cache through addAdCacheListener without a container or show listener, after the
     * same SDK checks as loadInteractionAd.
     */
    @Override
    public void preloadAd(@NonNull ActionCallback callback) {
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            // Without an SDK instance the error event is sent and the callback gets -1.
            notifyError(-1, "AppLovinInstanceIsNull:" + (AdSdkManager.getInstance().getAdConfigModel() != null ? AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), null);
            callback.onError(-1, "AppLovinInstanceIsNull");
            return;
        }

        // SDK is not initialized
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    // SDK is initialized - load the ad now.
                    helper.addAdCacheListener(AppLovinInteractionLoader.this, callback);
                }
            });
            return;
        }
        helper.addAdCacheListener(this, callback);
    }

    /**
     * Listener that showAd sets while the view is displayed. Its load, collapse and expand
     * callbacks do nothing because the listener set in loadAd handles loading.
     */
    public final MaxAdViewAdListener createAdViewListener(InteractionAdListener adListener) {
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                QfqAdEventInfo info = buildMaxEventInfo(ad);
                // Reporter fields are filled from the MAX ad before the onAdShow event, so the
                // event carries them.
                reporter.platform(info.getPlatform())
                        .codeId(info.getPlatformId())
                        .extValue(info.getExtValue())
                        .eeop(info.getExtValue())
                        .eeopCodeId(info.getEeopCodeId());

                reporter.biddingEcpm(AdManager.toCentString(ad.getRevenue()));

                reportEvent("QFQInteractionAd", "onAdShow", "");
                AdManager.recordShow(info.getEeopCodeId(), info.getPlatform(), info.getPlatformId());
                adListener.onAdShow();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adListener != null) {
                    adListener.onDismiss();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // The click event is reported only when a listener is present.
                if (adListener != null) {
                    reportEvent("QFQInteractionAd", "onAdClicked", "");
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        };
    }

    /**
     * Unlike the full-screen loader, every error code is reported here. adListener gets the fixed
     * code 7300 with the formatted text; for example, code -1 with message "m" gives
     * "code:-1,message:m".
     */
    @Override
    public void notifyError(int errorCode, String errorMsg, final InteractionAdListener adListener) {
        errorMsg = String.format("code:%d,message:%s", errorCode, errorMsg);
        reportEvent("QFQInteractionAd", "onError", errorMsg);
        if (adListener != null) {
            adListener.onError(7300, errorMsg);
        }
    }

    @Override
    public void showAd(MaxAdView adView, final InteractionAdListener adListener) {
        // The timer started in loadAd stops once a view is handed over for display.
        pauseTimer();
        this.adView = adView;
        // Replaces the load listener from loadAd so that display events reach adListener.
        adView.setListener(createAdViewListener(adListener));

        if (container != null) {
            // The view keeps the centered RelativeLayout params set in loadAd when it is added.
            container.addView(this.adView);

        } else {
            // Full-screen overlay: dimmed mask, close button above the ad's end edge, and the ad
            adView.setId(View.generateViewId());
            final FrameLayout contentView = getActivity().findViewById(android.R.id.content);
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            // The overlay is sized to the full screen size from DisplayUtils.
            RelativeLayout.LayoutParams rlParamsLayout = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(getActivity()), DisplayUtils.getScreenHeight(getActivity()));
            relativeLayout.setLayoutParams(rlParamsLayout);
            View mask = new View(getActivity());
            mask.setBackgroundColor(getActivity().getColor(android.R.color.black));
            // The mask is black at 70% opacity.
            mask.setAlpha(0.7f);

            ImageView closeButton = new ImageView(getActivity());
            closeButton.setImageDrawable(getActivity().getDrawable(R.drawable.qfq_web_one_close));
            // The close button is 30 dp square, with an 8 dp bottom margin between it and the ad's
            // top edge.
            int closeSize = DisplayUtils.dp2px(getActivity(),30);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
            relativeParams.addRule(RelativeLayout.ABOVE, adView.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_END, adView.getId());
            relativeParams.setMargins(0, 0, 0, DisplayUtils.dp2px(getActivity(),8));
            closeButton.setLayoutParams(relativeParams);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (adListener != null) {
                        adListener.onDismiss();
                    }
                    // Removing the overlay also removes the ad view from the screen, but the view
                    // is destroyed only in onAdDestroy.
                    contentView.removeView(relativeLayout);

                }
            });

            // The mask is added first, so the close button and the ad draw on top of it.
            relativeLayout.addView(mask);
            relativeLayout.addView(closeButton);
            relativeLayout.addView(adView);

            contentView.addView(relativeLayout);
        }
    }

    @Override
    public void loadAd(AdCache.AdLoadCallback<MaxAdView> callback) {
        // The timer runs from the start of each load and is paused on a load or display failure,
        // or in showAd.
        startTimer();
        // A new MREC view is created on every call and is sized here, so showAd can add it as it
        // is.
        final MaxAdView adView = new MaxAdView(getAdInfo().getAdId(), MaxAdFormat.MREC, getActivity());
        int width = AppLovinSdkUtils.dpToPx(getActivity(), 320);
        int height = AppLovinSdkUtils.dpToPx(getActivity(), 270);
        int adWidth=DisplayUtils.getScreenWidth(getActivity())- DisplayUtils.dp2px(getActivity(),70);

        // Keep the 320:270 aspect ratio at the reduced width
        height = (int) ((float) adWidth / width * height);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, height);
        // The view is centered in the overlay RelativeLayout that showAd builds.
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        adView.setLayoutParams(relativeParams);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (callback != null) {
                    // Success hands the loaded view to the helper under this ad id.
                    callback.onLoadSuccess(getAdInfo().getAdId(), adView);
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                pauseTimer();
                if (callback != null) {
                    String maxErrorMsg = String.format("maxErrorMsg:%s,placementId:%s,placementName:%s"
                            , maxError.getMessage(), ad.getNetworkPlacement(), ad.getNetworkName());
                    callback.onLoadError(maxError.getCode(), maxErrorMsg);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                pauseTimer();
                if (callback != null) {
                    // Load failures pass only the MAX message, with no mediated network details.
                    callback.onLoadError(maxError.getCode(), maxError.getMessage());
                }
            }
        });
        adView.loadAd();
    }

    public static <TAd> boolean isNotNull(TAd ad) {
        return ad != null;
    }

    /**
     * Any non-null view counts as ready; unlike the full-screen loader, no readiness state is
     * asked of the SDK.
     */
    @Override
    public boolean isReady(MaxAdView adView) {
        return isNotNull(adView);
    }
}
