// Plain stand-in for the OkSpin SDK (com.spin.ok.gp.OkSpin): only the members this project calls;
// no network. Every callback arrives later on the main looper and goes to the listener set at that
// time (none: dropped); the test settings are read when a call is made. The first String of each
// SpinListener callback is the placement id. Unpaid GSpace orders live in memory; tests add them
// with addPendingOrder, as the real SDK would get them from its server, and a successful payout
// removes the paid ones.
package com.spin.ok.gp;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.spin.ok.gp.model.GSpaceReward;
import com.spin.ok.gp.utils.Error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class OkSpin {
    /** Set by tests only: while true, loadIcon and queryGSpaceRewards fail. */
    public static boolean failNextLoads;
    /** Set by tests only: while true, showIcon, openInteractive, openGSpace and notifyGSPubTaskPayout fail. */
    public static boolean failNextShows;

    private static SpinListener listener;
    private static boolean init;
    private static boolean debug;
    private static final Map<String, View> icons = new HashMap<>();
    private static final List<GSpaceReward.GSpaceOrder> pendingOrders = new ArrayList<>();

    public interface SpinListener {
        void onInitSuccess();

        void onInitFailed(Error error);

        void onIconReady(String placementId);

        void onIconLoadFailed(String placementId, Error error);

        void onIconShowFailed(String placementId, Error error);

        void onIconClick(String placementId);

        void onInteractiveOpen(String placementId);

        void onInteractiveOpenFailed(String placementId, Error error);

        void onInteractiveClose(String placementId);

        void onOfferWallOpen(String placementId);

        void onOfferWallOpenFailed(String placementId, Error error);

        void onOfferWallClose(String placementId);

        void onGSpaceOpen(String placementId);

        void onGSpaceOpenFailed(String placementId, Error error);

        void onGSpaceClose(String placementId);

        void onUserInteraction(String placementId, String privacyAppKey);
    }

    public interface QueryGSpaceRewardsCallback {
        void onGetGSRewards(GSpaceReward reward);

        void onGetGSRewardsError(Error error);
    }

    public interface GSPubTaskPayoutCallback {
        void onGSPubTaskPayoutSuccess();

        void onGSPubTaskPayoutError(Error error);
    }

    /** For tests: one unpaid order with this reward id, returned by the next queries until paid out. */
    public static void addPendingOrder(String rewardId) {
        pendingOrders.add(new GSpaceReward.GSpaceOrder(rewardId));
    }

    public static void setListener(SpinListener spinListener) {
        listener = spinListener;
    }

    public static void debug(boolean enabled) {
        debug = enabled;
    }

    /** Answers onInitSuccess; isInit is true from then on. */
    public static void initSDK(String appKey) {
        tell(l -> {
            init = true;
            l.onInitSuccess();
        });
    }

    public static boolean isInit() {
        return init;
    }

    public static boolean isInteractiveReady(String placementId) {
        return init;
    }

    public static boolean isGSpaceReady(String placementId) {
        return init;
    }

    public static void loadIcon(String placementId) {
        if (failNextLoads) {
            tell(l -> l.onIconLoadFailed(placementId, new Error(3001, "icon load failed")));
        } else {
            tell(l -> l.onIconReady(placementId));
        }
    }

    /**
     * The placement's icon view (the same one on each call within one application); a click on it
     * answers onIconClick.
     */
    public static View showIcon(String placementId) {
        if (failNextShows) {
            tell(l -> l.onIconShowFailed(placementId, new Error(3002, "icon show failed")));
            return null;
        }
        View icon = icons.get(placementId);
        Application app = ActivityThread.currentApplication();
        if (icon == null || icon.getContext() != app) {
            icon = new View(app);
            icon.setOnClickListener(v -> tell(l -> l.onIconClick(placementId)));
            icons.put(placementId, icon);
        }
        return icon;
    }

    /** Answers onInteractiveOpen, then onInteractiveClose. */
    public static void openInteractive(String placementId) {
        if (failNextShows) {
            tell(l -> l.onInteractiveOpenFailed(placementId, new Error(3003, "interactive open failed")));
            return;
        }
        tell(l -> l.onInteractiveOpen(placementId));
        tell(l -> l.onInteractiveClose(placementId));
    }

    /** Answers onGSpaceOpen, then onGSpaceClose. */
    public static void openGSpace(String placementId) {
        if (failNextShows) {
            tell(l -> l.onGSpaceOpenFailed(placementId, new Error(3004, "GSpace open failed")));
            return;
        }
        tell(l -> l.onGSpaceOpen(placementId));
        tell(l -> l.onGSpaceClose(placementId));
    }

    /** Answers with a copy of the unpaid orders. */
    public static void queryGSpaceRewards(QueryGSpaceRewardsCallback callback) {
        List<GSpaceReward.GSpaceOrder> orders = new ArrayList<>(pendingOrders);
        boolean fail = failNextLoads;
        post(() -> {
            if (fail) {
                callback.onGetGSRewardsError(new Error(3005, "query GSpace rewards failed"));
            } else {
                callback.onGetGSRewards(new GSpaceReward(orders));
            }
        });
    }

    /** Marks the given orders paid (they leave the unpaid list) and answers success. */
    public static void notifyGSPubTaskPayout(List<GSpaceReward.GSpaceOrder> orders, GSPubTaskPayoutCallback callback) {
        List<GSpaceReward.GSpaceOrder> paid = new ArrayList<>(orders);
        boolean fail = failNextShows;
        post(() -> {
            if (fail) {
                callback.onGSPubTaskPayoutError(new Error(3006, "payout failed"));
            } else {
                pendingOrders.removeAll(paid);
                callback.onGSPubTaskPayoutSuccess();
            }
        });
    }

    private static void tell(Consumer<SpinListener> callback) {
        post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
