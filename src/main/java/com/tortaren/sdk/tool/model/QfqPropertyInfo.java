package com.tortaren.sdk.tool.model;

/**
 * Coin or cash change response, parsed by Gson: the new balance.
 */
public class QfqPropertyInfo extends QfqBaseInfo {

    private PropertyModel model;

    public static class PropertyModel {
        /**
         * new balance of the changed coin type
         */
        private double gamecoin;
        /**
         * new cash balance
         */
        private double cash;

        public double getGamecoin() {
            return gamecoin;
        }

        public double getCash() {
            return cash;
        }
    }

    public PropertyModel getModel() {
        return model;
    }
}
