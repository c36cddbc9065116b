/*
 * Icon loader with nothing to preload, so loadIconAd succeeds at once. Showing either puts an
 * InteractiveAdView, sized to the slot, into a given container, or opens a web module with a URL
 * built from interactive config 1 and the GAID. The reward and space calls only report an error to
 * the listener.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.adfly.sdk.interactive.InteractiveAdView;
import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.manager.DeviceUtil;
import app.init.AdSdkManager;

public class InteractiveIconLoader extends AdLoaderBase implements QfqIconAdLoader {

    public InteractiveIconLoader(QfqAdSlot slot, QfqAdInfo info, Activity activity) {
        super(slot, info, activity, false);
    }

    @Override
    public void loadIconAd(@NonNull IconAdLoadListener adLoadListener) {
        adLoadListener.onSuccess();
    }

    @Override
    public void showIconAd(ViewGroup adContainer, IconAdListener iconAdListener) {
        InteractiveAdView interactiveAdView = new InteractiveAdView(getActivity());
        interactiveAdView.setLayoutParams(new ViewGroup.LayoutParams(slot.getAdWidth(), slot.getAdHeight()));
        interactiveAdView.g(false, getAdInfo().getAdId());
        // The container is cleared first, so this view is its only child.
        adContainer.removeAllViews();
        adContainer.addView(interactiveAdView);
        iconAdListener.onAdShow();
    }

    @Override
    public void showIconAd(IconAdListener iconAdListener) {
        QfqAdConfig.InteractiveConfig config = AdSdkManager.getInstance().getInteractiveConfig(1);
        // A missing config or placement id reports error code 0, unlike the -1 used by the other
        // unsupported paths.
        if (config == null || DeviceUtil.isEmpty(config.getPlacementId())) {
            iconAdListener.onError(0, "interactive config is null");
            return;
        }
        String widgetUrl = "https://api.adfly.global/igr?partner=%s&widgetId=%s&adid=%s";
        // Fills the template in order with the app key, placement id and GAID.
        String url = String.format(widgetUrl, config.getAppKey(), config.getPlacementId(), AdSdkManager.getInstance().getGaid());
        QfqInnerEventUtil.openWebModuleWithType(1, url, "", getActivity());
        iconAdListener.onAdShow();
    }

    @Override
    public void queryRewards(IconRewardListener iconRewardListener) {
        iconRewardListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showSpace(IconAdListener listener) {
        // A null listener returns silently, while the other methods call their listener without a
        // null check.
        if (listener == null) {
            return;
        }
        listener.onError(-1, "Method not implemented");
    }
}
