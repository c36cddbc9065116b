package com.tortaren.sdk.tool.model;

/**
 * TopOn origin JSON of an ad, parsed by Gson for the network name and placement.
 */
public class QfqTopOnOriginInfo {

    private ExtInfo ext_info;

    public static class ExtInfo {
        private String networkName;
        private String networkPlacement;

        public String getNetworkName() {
            return networkName;
        }

        public String getNetworkPlacement() {
            return networkPlacement;
        }
    }

    public ExtInfo getExt_info() {
        return ext_info;
    }
}
