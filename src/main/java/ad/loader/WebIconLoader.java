/*
 * Icon loader that only opens a web page. loadIconAd succeeds at once, and showIconAd opens the
 * interaction URL from interactive config 3 with the GAID added. Reward queries, space display and
 * the container variant all report error -1.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import ad.manager.DeviceUtil;
import app.init.AdSdkManager;

public class WebIconLoader extends AdLoaderBase implements QfqIconAdLoader {

    public WebIconLoader(QfqAdSlot slot, QfqAdInfo info, Activity activity) {
        super(slot, info, activity, false);
    }

    @Override
    public void loadIconAd(IconAdLoadListener iconAdLoadListener) {
        iconAdLoadListener.onSuccess();
    }

    @Override
    public void queryRewards(IconRewardListener iconRewardListener) {
        iconRewardListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showIconAd(IconAdListener iconAdListener) {
        QfqAdConfig.InteractiveConfig config = AdSdkManager.getInstance().getInteractiveConfig(3);
        // A missing config or an empty interaction URL reports an error, and no page is opened.
        if (config == null || DeviceUtil.isEmpty(config.getInteractionUrl())) {
            iconAdListener.onError(-1, "interactive config is null");
            return;
        }
        // The GAID is joined with "&", so the configured URL is expected to already carry a query
        // string.
        String url = config.getInteractionUrl() + "&gaid=" + AdSdkManager.getInstance().getGaid();
        QfqInnerEventUtil.openWebModuleWithType(1, url, "", getActivity());
        iconAdListener.onAdShow();
    }

    @Override
    public void showSpace(IconAdListener iconAdListener) {
        iconAdListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showIconAd(ViewGroup adContainer, IconAdListener iconAdListener) {
        iconAdListener.onError(-1, "Method not implemented");
    }
}
