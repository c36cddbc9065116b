package com.tortaren.sdk.tool.model;

/**
 * Attribution refresh response, parsed by Gson.
 */
public class QfqRefreshAttribution extends QfqBaseInfo {

    private AttributionModel model;

    public static class AttributionModel {
        /**
         * 0 = keep polling
         */
        private int turn;
        /**
         * seconds before polling again; negative stops polling
         */
        private int interval;

        public int getTurn() {
            return turn;
        }

        public int getInterval() {
            return interval;
        }
    }

    public AttributionModel getModel() {
        return model;
    }
}
