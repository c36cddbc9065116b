package com.tortaren.sdk.tool;

import com.tortaren.sdk.tool.model.QfqUserInfo;

import org.json.JSONObject;

/**
 * User module: binds the device to a user and keeps the bound user.
 */
public interface QfqUserManager {

    /**
     * 登录回调
     */
    interface UserListener {

        void loginFailed(String msg);

        /**
         * @param userInfo 用户信息, may be null
         * @param response 原始响应JSON
         */
        void loginSucceed(QfqUserInfo userInfo, String response);
    }

    /**
     * 微信绑定回调
     */
    interface WxBindListener {

        void bindWechat(String content, String msg);
    }

    /**
     * Forwards the result of a WeChat mini-program launch to the WxBindListener.
     */
    void wxLaunchAppletCallback(String content, String msg);

    void setWxBindListener(WxBindListener listener);

    void login(UserListener listener);

    void login(String userId, UserListener listener);

    void login(String userId, JSONObject params, UserListener listener);

    void logout();

    /**
     * @return 当前用户, null when not logged in
     */
    QfqUserInfo getUser();
}
