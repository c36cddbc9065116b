/*
 * Implements the icon loader interface without any ad source. Each load, show, space and reward
 * call reports error code -1 with the same message to the given listener and does nothing else.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

public class StubIconAdLoader extends AdLoaderBase implements QfqIconAdLoader {
    public StubIconAdLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
    }

    @Override
    public void loadIconAd(@NonNull IconAdLoadListener loadListener) {
        // The error is delivered synchronously, before loadIconAd returns, so callers see the
        // failure within the same call.
        loadListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showIconAd(@NonNull ViewGroup adContainer, @NonNull IconAdListener adListener) {
        adListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showIconAd(IconAdListener adListener) {
        adListener.onError(-1, "Method not implemented");
    }

    @Override
    public void showSpace(IconAdListener adListener) {
        adListener.onError(-1, "Method not implemented");
    }

    @Override
    public void queryRewards(IconRewardListener rewardListener) {
        rewardListener.onError(-1, "Method not implemented");
    }
}
