package com.tortaren.sdk.tool.inner;

import org.json.JSONObject;

/**
 * Inner API: generic backend requests by path, plus user balances and config state.
 */
public interface QfqInnerApiManager {

    /**
     * 请求结果回调
     */
    interface QfqRespListener {

        void onResponse(JSONObject response);

        void onErrorResponse(String error);
    }

    void getQfqDataWithPath(String versionName, String path, JSONObject param, QfqRespListener listener);

    /**
     * @return 用户现金, 0 when no user is loaded
     */
    double getUserCash();

    /**
     * @return 是否开启(turn != 0)
     */
    boolean isAppOpen();

    /**
     * @return 广告配置是否已加载
     */
    boolean isSdkReady();

    void postQfqDataWithPath(String versionName, String path, JSONObject param, QfqRespListener listener);

    void putQfqDataWithPath(String versionName, String path, JSONObject param, QfqRespListener listener);

    void refreshUserCash(double bonusCash);

    void refreshUserCoin(int coin);
}
