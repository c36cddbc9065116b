package com.tortaren.sdk.tool.model;

/**
 * Response envelope: status (0 = success) and ext.
 */
public class QfqBaseInfo {

    private int status;
    private ResExt ext;

    /**
     * ext of a response: the server time stamp in ms, as text
     */
    public static class ResExt {
        private String ts;

        public String getTs() {
            return ts;
        }
    }

    public int getStatus() {
        return status;
    }

    public ResExt getExt() {
        return ext;
    }
}
