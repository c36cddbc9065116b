package com.tortaren.sdk.tool.model;

/**
 * Ad position requested by the caller. Built through Builder; param and errChannel are set later
 * for backup loaders.
 */
public class QfqAdSlot {

    private String adCode;
    private String userId;
    private int adWidth;
    private int adHeight;
    private String actionId;
    private String taskId;
    /**
     * 1 marks a backup loader
     */
    private int param;
    /**
     * platform that failed first
     */
    private String errChannel;

    private QfqAdSlot() {}

    public static class Builder {
        private String adCode;
        private String userId;
        private int adWidth;
        private int adHeight;
        private String actionId;
        private String taskId;

        /**
         * 广告位code
         * @param adCode String, may be null
         * @return this
         */
        public Builder adCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        /**
         * 广告尺寸, 单位px
         * @return this
         */
        public Builder adViewAcceptedSize(int width, int height) {
            this.adWidth = width;
            this.adHeight = height;
            return this;
        }

        /**
         * 用户id
         * @param userId String
         * @return this
         */
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * id of the action the ad belongs to, sent with every ad event report
         * @param actionId String
         * @return this
         */
        public Builder actionId(String actionId) {
            this.actionId = actionId;
            return this;
        }

        /**
         * id of the task the ad belongs to, sent with every ad event report
         * @param taskId String
         * @return this
         */
        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public QfqAdSlot build() {
            QfqAdSlot slot = new QfqAdSlot();
            slot.adCode = this.adCode;
            slot.userId = this.userId;
            slot.adWidth = this.adWidth;
            slot.adHeight = this.adHeight;
            slot.actionId = this.actionId;
            slot.taskId = this.taskId;
            return slot;
        }
    }

    public String getAdCode() {
        return adCode;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public String getActionId() {
        return actionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public String getErrChannel() {
        return errChannel;
    }

    public void setErrChannel(String errChannel) {
        this.errChannel = errChannel;
    }
}
