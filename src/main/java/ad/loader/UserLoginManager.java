/*
 * Logs a user in through the "binduser" API, keeps the result as the current user in AdSdkManager,
 * and turns it into a QfqUserInfo. The three login overloads check or build a JSON params object,
 * with an optional "id", and pass it to doLogin. doLogin requires the SDK config to be ready, adds
 * device identifiers, posts the request and stores the parsed user when its status is 0. getUser
 * and logout read and clear that same stored user. A WeChat bind result is forwarded to the
 * listener set through setWxBindListener.
 */
package ad.loader;

import com.google.gson.Gson;
import com.tortaren.sdk.tool.QfqUserManager;
import com.tortaren.sdk.tool.model.QfqUser;
import com.tortaren.sdk.tool.model.QfqUserInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.init.AdSdkManager;
import ad.manager.DeviceUtil;
import app.http.core.ApiError;
import app.http.core.ApiRequest;

public class UserLoginManager implements QfqUserManager {
    /**
     * Stays null until setWxBindListener is called. While it is null, wxLaunchAppletCallback drops
     * the result.
     */
    public WxBindListener wxBindListener;

    @Override
    public void wxLaunchAppletCallback(String content, String msg) {
        if (wxBindListener != null) {
            wxBindListener.bindWechat(content, msg);
        }
    }

    @Override
    public void setWxBindListener(WxBindListener listener) {
        this.wxBindListener = listener;
    }

    @Override
    public void login(QfqUserManager.UserListener listener) {
        // With no params, doLogin sends only the device identifiers it adds.
        doLogin(null, listener);
    }

    @Override
    public void login(String  userId, QfqUserManager.UserListener listener) {
        // An empty userId fails at once and sends no request.
        if (DeviceUtil.isEmpty(userId)) {
            listener.loginFailed("userId is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.loginFailed("parameters of the abnormal");
            return;
        }

        doLogin(jsonObject, listener);
    }

    @Override
    public void login(String  userId, JSONObject params, QfqUserManager.UserListener listener) {

        // The caller's params object is changed in place, with "id" added only when userId is not
        // empty. Null params fail without a request.
        if (params != null) {
            if (!DeviceUtil.isEmpty(userId)) {
                try {
                    params.put("id", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.loginFailed("parameters of the abnormal");
                    return;
                }
            }

            doLogin(params, listener);
        } else {
            listener.loginFailed("params is null");
        }

    }

    @Override
    public void logout() {
        // After this, getUser returns null until a later login succeeds.
        AdSdkManager.getInstance().setUser(null);
    }

    @Override
    public QfqUserInfo getUser() {
        QfqUserInfo userInfo = null;
        // Returns null when there is no user or it has no model. It also returns null whenever
        // buildUserInfo does.
        if (AdSdkManager.getInstance().getUser() != null && AdSdkManager.getInstance().getUser().getModel() != null) {
            userInfo = buildUserInfo(AdSdkManager.getInstance().getUser());
        }
        return userInfo;
    }

    public final void doLogin(JSONObject params, final QfqUserManager.UserListener listener) {
        // When the config is not ready, login fails with "SDK_INIT_FAILD" before any request.
        if (!AdSdkManager.isConfigReady().get()) {
            listener.loginFailed("SDK_INIT_FAILD");
            return;
        }
        if (params == null) {
            params = new JSONObject();
        }

        try {
            // setup id
            final String androidId = DeviceUtil.getAndroidId(AdSdkManager.getInstance().getContext());
            final String mac = DeviceUtil.getMacAddress(AdSdkManager.getInstance().getContext());
            if (!DeviceUtil.isEmpty(androidId)) {
                params.put("androidId", androidId);
            }
            if (!DeviceUtil.isEmpty(mac)) {
                params.put("mac", mac);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().post(null, "binduser", params, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();
                    QfqUser user = gson.fromJson(response.toString(), QfqUser.class);
                    // Success needs a non-null model and status 0. The user is stored before the
                    // listener hears of it, so getUser already returns it inside loginSucceed.
                    if (user != null && user.getModel() != null && user.getStatus() == 0) {
                        AdSdkManager.getInstance().setUser(user);

                        QfqUserInfo userInfo = buildUserInfo(user);
                        listener.loginSucceed(userInfo, response.toString());
                        return;
                    }
                }
                listener.loginFailed("response data is error");
            }
        }, new ApiRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ApiError error) {
                // Any HTTP error reaches the listener as the single message "HTTP request is
                // error".
                listener.loginFailed("HTTP request is error");
            }
        });

    }

    /**
     * Returns null when the config is not ready. It reads user.getExt() and user.getModel()
     * without null checks, so callers must pass a user that has both.
     */
    public final QfqUserInfo buildUserInfo(QfqUser user) {
        if (!AdSdkManager.isConfigReady().get()) {
            return null;
        }
        QfqUserInfo userInfo = new QfqUserInfo();
        userInfo.setCoin(user.getExt().getCoin());
        userInfo.setId(user.getModel().getId());
        userInfo.setNewMember(user.getModel().isNewMember());

        // The time is parsed in the device's default time zone. If the text does not match the
        // format, the registration time is left unset and the other fields are still returned.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date registTime = format.parse(user.getModel().getTime());
            userInfo.setRegistTime(registTime);
        } catch (ParseException e) {
        }

        return userInfo;
    }


}
