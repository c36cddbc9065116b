// Plain stand-in for the OkSpin SDK (com.spin.ok.gp.model.GSpaceReward): only the members this
// project calls; the unpaid GSpace orders a query returns.
package com.spin.ok.gp.model;

import java.util.List;

public class GSpaceReward {
    private final List<GSpaceOrder> orders;

    public GSpaceReward(List<GSpaceOrder> orders) {
        this.orders = orders;
    }

    public List<GSpaceOrder> getOrders() {
        return orders;
    }

    /** One unpaid reward order. */
    public static class GSpaceOrder {
        private final String rewardId;

        public GSpaceOrder(String rewardId) {
            this.rewardId = rewardId;
        }

        public String getRewardId() {
            return rewardId;
        }
    }
}
