/*
 * Implements QfqInnerApiManager on top of ApiClient and the AdSdkManager singleton. The three
 * request methods pass version, path and JSON body to the matching get, post or put call, then
 * forward success as JSON and failure as the error's message string. The cash and coin methods
 * read or write the current user's ext object; they do nothing, or return 0, when the user or ext
 * is missing.
 */
package com.tortaren.sdk.tool.inner;

import app.api.ApiClient;
import app.init.AdSdkManager;
import app.http.core.ApiError;
import app.http.core.ApiRequest;
import ad.manager.SpUtil;

import org.json.JSONObject;

public class QfqInnerApiManagerImp implements QfqInnerApiManager {

    @Override
    public void getQfqDataWithPath(String versionName, String path, JSONObject param, final QfqRespListener listener) {
        ApiClient.getInstance().getData(versionName, path, param, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resp) {
                listener.onResponse(resp);
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public double getUserCash() {
        if (AdSdkManager.getInstance().getUser() != null && AdSdkManager.getInstance().getUser().getExt() != null) {
            return AdSdkManager.getInstance().getUser().getExt().getBonusCash();
        }
        return 0D;
    }

    @Override
    public boolean isAppOpen() {
        // A non-zero turn from the config wins. A zero turn or a missing config falls back to the
        // stored qfq_turn value, which defaults to 0. For example, config 0 with stored 2 gives
        // true, config 1 gives true without reading storage, and both 0 gives false.
        int turn = 0;
        if (AdSdkManager.getInstance().getAdConfigModel() != null) {
            turn = AdSdkManager.getInstance().getAdConfigModel().getTurn();
        }
        if (turn == 0) {
            turn = SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 0);
        }
        return turn != 0;
    }


    @Override
    public boolean isSdkReady() {
        // Ready means only that the config model is loaded; the user may still be null.
        return AdSdkManager.getInstance().getAdConfigModel() != null;
    }


    @Override
    public void postQfqDataWithPath(String versionName, String path, JSONObject param, final QfqRespListener listener) {
        ApiClient.getInstance().postData(versionName, path, param, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resp) {
                listener.onResponse(resp);
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public void putQfqDataWithPath(String versionName, String path, JSONObject param, final QfqRespListener listener) {
        ApiClient.getInstance().putData(versionName, path, param, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resp) {
                listener.onResponse(resp);
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public void refreshUserCash(double bonusCash) {
        if (AdSdkManager.getInstance().getUser() != null && AdSdkManager.getInstance().getUser().getExt() != null) {
            AdSdkManager.getInstance().getUser().getExt().setBonusCash(bonusCash);
        }
    }


    @Override
    public void refreshUserCoin(int coin) {
        if (AdSdkManager.getInstance().getUser() != null && AdSdkManager.getInstance().getUser().getExt() != null) {
            AdSdkManager.getInstance().getUser().getExt().setCoin(coin);
        }
    }

}
