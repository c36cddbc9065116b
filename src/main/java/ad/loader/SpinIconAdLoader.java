/*
 * Serves OkSpin icon, interactive and GSpace ads for one ad id and settles GSpace rewards. Load
 * and show calls register their listeners with QfqSpinProxy under the ad id before calling OkSpin.
 * queryRewards fetches reward orders, keeps those whose reward id matches a configured reward
 * code, sums their amounts into the two fields and hands them to notifyPayout. notifyPayout
 * reports the total and clears the fields on success, and both SDK error paths clear them too.
 * Each step is tracked through QfqSensorsUtil.
 */
package ad.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.init.AdSdkManager;

import com.spin.ok.gp.OkSpin;
import com.spin.ok.gp.model.GSpaceReward;
import com.tortaren.sdk.tool.QfqIconAdLoader;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;
import com.tortaren.sdk.tool.inner.QfqSpinProxy;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpinIconAdLoader extends AdLoaderBase implements QfqIconAdLoader {

    /**
     * Running total of matched reward amounts. Matches add to it rather than replace it, so it
     * starts from zero only after a payout or error reset.
     */
    public int rewardAmount = 0;
    public List<GSpaceReward.GSpaceOrder> rewardOrders = new ArrayList<>();

    public SpinIconAdLoader(QfqAdSlot slot, QfqAdInfo info, Activity activity) {
        super(slot, info, activity, false);
    }

    @Override
    public void loadIconAd(@NonNull IconAdLoadListener loadListener) {
        String adId = getAdInfo().getAdId();
        // An ad id already present in readyIconMap counts as loaded and succeeds at once without a
        // new load.
        if (QfqSpinProxy.readyIconMap.get(adId) == null) {
            QfqSpinProxy.addPreLoadListener(adId, loadListener);
            OkSpin.loadIcon(adId);
        } else {
            loadListener.onSuccess();
        }
    }

    @Override
    public void showIconAd(@NonNull ViewGroup adContainer, @NonNull IconAdListener adListener) {
        QfqSpinProxy.addAdListener(getAdInfo().getAdId(), adListener);

        View iconView = OkSpin.showIcon(getAdInfo().getAdId());
        if (iconView != null) {
            // Skips adding when the view is already a child of this container, since adding a view
            // that already has a parent throws IllegalStateException.
            if (adContainer.indexOfChild(iconView) == -1) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(AdSizeUtil.getAdWidth(), AdSizeUtil.getAdHeight());
                iconView.setLayoutParams(lp);
                adContainer.addView(iconView);
            }

        } else {
            // A null view is reported with code 0, unlike the not-ready errors below, which use
            // -1.
            adListener.onError(0, "iconView is null");
        }
    }

    @Override
    public void showIconAd(IconAdListener adListener) {
        QfqSpinProxy.addAdListener(getAdInfo().getAdId(), adListener);

        if (OkSpin.isInteractiveReady(getAdInfo().getAdId())) {
            OkSpin.openInteractive(getAdInfo().getAdId());
        } else {
            adListener.onError(-1, "Icon is not ready");
        }
    }

    @Override
    public void showSpace(IconAdListener adListener) {
        QfqSpinProxy.addAdListener(getAdInfo().getAdId(), adListener);

        if (OkSpin.isGSpaceReady(getAdInfo().getAdId())) {
            OkSpin.openGSpace(getAdInfo().getAdId());
        } else {
            adListener.onError(-1, "GSpace is not ready");
        }
    }

    @Override
    public void queryRewards(IconRewardListener rewardListener) {
        // Tracked before the null check, so the query is recorded even when no listener is given.
        trackQueryRewards();

        if (rewardListener == null) {
            return;
        }

        QfqAdConfig.NewInteractiveConfig config = AdSdkManager.getInstance().getNewInteractiveConfig(0);
        // A missing or empty reward config fails before any SDK query, since no order could be
        // matched.
        if (config == null || config.getRewardConfig() == null || config.getRewardConfig().isEmpty()) {
            rewardListener.onError(-1, "RewardConfig is null");
            return;
        }

        OkSpin.queryGSpaceRewards(new OkSpin.QueryGSpaceRewardsCallback() {
            @Override
            public void onGetGSRewards(GSpaceReward gSpaceReward) {
                if (gSpaceReward.getOrders() != null) {
                    for (GSpaceReward.GSpaceOrder gSpaceOrder : gSpaceReward.getOrders()) {
                        // Each order is matched against the first config entry with an equal
                        // reward code, and unmatched orders are dropped. For codes A worth 10 and
                        // B worth 5, orders A, C, A give rewardAmount 20 and two kept orders.
                        for (int i = 0; i < config.getRewardConfig().size(); i++) {
                            if (config.getRewardConfig().get(i).getRewardCode().equals(gSpaceOrder.getRewardId())) {
                                rewardAmount += config.getRewardConfig().get(i).getAmount();
                                rewardOrders.add(gSpaceOrder);
                                break;
                            }
                        }
                    }
                }

                trackQueryIds();

                // Payout is requested even when no order matched, in which case the list is empty.
                notifyPayout(rewardListener);
            }

            @Override
            public void onGetGSRewardsError(com.spin.ok.gp.utils.Error error) {
                rewardListener.onError(error.getCode(), error.getMsg());

                // Cleared after reporting so a later query starts from zero.
                rewardAmount = 0;
                rewardOrders.clear();
            }
        });
    }

    public void notifyPayout(IconRewardListener rewardListener) {
        trackNotifyPayout();

        if (rewardListener == null) {
            return;
        }

        if (rewardOrders == null) {
            return;
        }

        OkSpin.notifyGSPubTaskPayout(rewardOrders, new OkSpin.GSPubTaskPayoutCallback() {
            @Override
            public void onGSPubTaskPayoutSuccess() {
                trackNotifySuccess();

                // The total is passed before the reset below; in the reverse order the listener
                // would get 0.
                rewardListener.onNotifySuccess(rewardAmount);

                rewardAmount = 0;
                rewardOrders.clear();
            }

            @Override
            public void onGSPubTaskPayoutError(com.spin.ok.gp.utils.Error error) {
                rewardListener.onError(error.getCode(), error.getMsg());

                rewardAmount = 0;
                rewardOrders.clear();
            }
        });
    }

    /**
     * Records the matched reward ids, for example "[A, A]", under the same okSpinQuery event name
     * that trackQueryRewards uses.
     */
    public final void trackQueryIds() {
        List<String> ids = new ArrayList<>();
        if (rewardOrders != null) {
            for (GSpaceReward.GSpaceOrder order : rewardOrders) {
                ids.add(order.getRewardId());
            }
        }
        // Any exception from building the JSON or tracking is swallowed, so a tracking failure
        // does not interrupt the reward flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", ids.toString());
            QfqSensorsUtil.track("okSpinQuery", jsonObject);
        } catch (Exception exception) {
            // Ignore
        }
    }

    public final void trackQueryRewards() {
        try {
            JSONObject jsonObject = new JSONObject();
            QfqSensorsUtil.track("okSpinQuery", jsonObject);
        } catch (Exception exception) {
            // Ignore
        }
    }

    /**
     * Runs before the payout call, while the fields still hold the ids and amount being paid out.
     */
    public final void trackNotifyPayout() {
        List<String> ids = new ArrayList<>();
        if (rewardOrders != null) {
            for (GSpaceReward.GSpaceOrder order : rewardOrders) {
                ids.add(order.getRewardId());
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", ids.toString());
            jsonObject.put("amount", rewardAmount);
            QfqSensorsUtil.track("okSpinNotify", jsonObject);
        } catch (Exception exception) {
            // Ignore
        }
    }

    public final void trackNotifySuccess() {
        try {
            JSONObject jsonObject = new JSONObject();
            QfqSensorsUtil.track("okSpinNotifySuccess", jsonObject);
        } catch (Exception exception) {
            // Ignore
        }
    }
}
