package sdk.ad.internal.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ad.manager.StringChecker;
import ad.sdk.facade.SdkManagers;
import app.init.AdSdkManager;

/**
 * User-facing data: the bound user's ids, a key-value store for pages, and opening web pages.
 */
public class UserDataManager {

    /** SharedPreferences file of writeData/readData/removeData. */
    public static final String FILE_NAME = "qfq_user_data";

    public static String getMemberId() {
        return AdSdkManager.getInstance().getUserId();
    }

    public static String getToken() {
        return AdSdkManager.getInstance().getToken();
    }

    public static void writeData(Activity activity, String key, String value) {
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The stored value, or null.
     */
    public static String readData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void removeData(Activity activity, String key) {
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /** Key of writeData under which a page records "true" once the user confirmed the ad pop-up. */
    public static final String AD_POP_CONFIRM = "ad_pop_confirm";

    /**
     * Whether a page has recorded the ad pop-up confirmation through writeData; false while none is
     * recorded.
     */
    public static boolean isAdPopConfirm() {
        return Boolean.parseBoolean(readData(AdSdkManager.getInstance().getContext(), AD_POP_CONFIRM));
    }

    /**
     * Opens the page in a browser. The callers pass the address as title and leave url empty,
     * so title is used when url is empty. Type 1 is an ordinary page and 0 the probe page; both
     * open the same way. Without an activity the app context starts it in a new task.
     */
    public static void openWebModule(int type, String title, String url, Activity activity, boolean isNewTask) {
        String address = StringChecker.isEmpty(url) ? title : url;
        Context context = activity != null ? activity : AdSdkManager.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        if (isNewTask || activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks WeChat to open the mini program (the config names no WeChat app id). When the request
     * can't be sent, for example without WeChat on the device, the failure goes to the user
     * manager's wxLaunchAppletCallback; WeChat's own answer reaches it through the game's WeChat
     * entry activity.
     */
    public static void openWechatMiniProgram(String username, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(AdSdkManager.getInstance().getContext(), null);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        if (!api.sendReq(req)) {
            SdkManagers.getUserManager().wxLaunchAppletCallback("", "WeChat could not be opened");
        }
    }
}
