/*
 * Holds the settings passed to SDK initialisation. Since the constructor is private, instances
 * come only from Builder. Each Builder setter stores one value and returns the builder so calls
 * can be chained, and build copies every field into a new QfqConfig. After build, only
 * checkAdConfig can change, through setCheckAdConfig. Every other value is read-only through its
 * getter.
 */
package com.tortaren.sdk.tool;

public class QfqConfig {

    /**
     * 媒体ID, 接入的Application的媒体ID
     */
    private String appId;
    /**
     * 渠道号 适配第三方渠道包. 默认为10001
     */
    private String appChannel;
    /**
     * 用于adjust的广告平台上报
     */
    private String adJustKey;
    /**
     * 媒体SECRET
     */
    private String appSecret;
    /**
     * 是否开启debug. 注意: 正式上线时需要关闭
     */
    private boolean isDebug = false;
    /**
     * 媒体名称
     */
    private String appName;
    /**
     * 媒体包名
     */
    private String appPackage;
    /**
     * 第三方广告依赖序列号. 注意: 请勿更改!
     */
    private String componentVersion;

    /**
     * 是否检测广告配置
     */
    private boolean checkAdConfig;

    /**
     * Being private, this forces callers to go through Builder.build.
     */
    private QfqConfig() {}

    public static class Builder{
        private String appId;
        /**
         * This "10001" stays only if appChannel is never called. Passing null to appChannel
         * replaces it with null.
         */
        private String appChannel = "10001";
        private String appSecret;
        private String adJustKey;
        /**
         * Unless isDebug or isCheckAdConfig is called, both flags reach the built config as false.
         */
        private boolean isDebug = false;
        private String appName;
        private String appPackage;
        private String componentVersion;
        private boolean checkAdConfig;

        /**
         * 广告平台adjust
         * @param adJustKey key
         * @return this
         */
        public Builder adJustKey(String adJustKey) {
            this.adJustKey = adJustKey;
            return this;
        }

        /**
         * 渠道id
         * @param appChannel String
         * @return this
         */
        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        /**
         * 媒体ID
         * @param appId String
         * @return this
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 媒体名称
         * @param appName String
         * @return this
         */
        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * 媒体包名
         * @param appPackage String
         * @return this
         */
        public Builder appPackage(String appPackage) {
            this.appPackage = appPackage;
            return this;
        }

        /**
         * 创建QfqConfig
         * @return QfqConfig
         */
        public QfqConfig build() {
            // Each call makes a new instance, so one builder can produce several configs. Later
            // setter calls do not change configs that were already built.
            QfqConfig qfqConfig = new QfqConfig();
            qfqConfig.appId = this.appId;
            qfqConfig.appChannel = this.appChannel;
            qfqConfig.appSecret = this.appSecret;
            qfqConfig.isDebug = this.isDebug;
            qfqConfig.appName = this.appName;
            qfqConfig.appPackage = this.appPackage;
            qfqConfig.componentVersion = this.componentVersion;
            qfqConfig.checkAdConfig = this.checkAdConfig;
            // All nine builder fields are copied here. A field added to both classes but left out
            // of this copy would keep its default in the built config.
            qfqConfig.adJustKey = this.adJustKey;
            return qfqConfig;
        }

        /**
         * 依赖的广告SDK配置版本识别码
         * @param componentVersion String
         * @return this
         */
        public Builder componentVersion(String componentVersion) {
            this.componentVersion = componentVersion;
            return this;
        }

        /**
         * 是否检测广告配置
         * @param checkAdConfig boolean
         * @return this
         */
        public Builder isCheckAdConfig(boolean checkAdConfig) {
            this.checkAdConfig = checkAdConfig;
            return this;
        }
        /**
         * 配置开启debug
         * @param isDebug boolean
         * @return this
         */
        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * 配置密钥
         * @param secret String
         * @return this
         */
        public Builder secret(String secret) {
            // This setter is named secret but fills appSecret, which getAppSecret returns.
            this.appSecret = secret;
            return this;
        }
    }

    public String getAdJustKey() {
        return adJustKey;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public boolean isCheckAdConfig() {
        return checkAdConfig;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * This is the only setter on a built config. It changes just this instance, not the builder it
     * came from.
     */
    public void setCheckAdConfig(boolean checkAdConfig) {
        this.checkAdConfig = checkAdConfig;
    }
}
