package com.tortaren.sdk.tool.model;

import java.util.List;

/**
 * Member asset response, parsed by Gson: every coin balance by type, and cash.
 */
public class QfqAllPropertyInfo extends QfqBaseInfo {

    private AllPropertyModel model;

    public static class AllPropertyModel {
        private List<CoinItem> gamecoin;
        private double cash;

        public List<CoinItem> getGamecoin() {
            return gamecoin;
        }

        public double getCash() {
            return cash;
        }
    }

    /**
     * balance of one coin type
     */
    public static class CoinItem {
        private int type;
        private double gamecoin;

        public int getType() {
            return type;
        }

        public double getGamecoin() {
            return gamecoin;
        }
    }

    public AllPropertyModel getModel() {
        return model;
    }
}
