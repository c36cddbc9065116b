package ad.manager;

import com.tortaren.sdk.tool.inner.QfqSensorsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the revenue of one full-screen or reward impression.
 */
public class AdRevenueReporter {

    /**
     * Sends an "ad_revenue" event with the revenue as the network gave it (in dollars).
     */
    public static void report(double revenue) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("revenue", revenue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqSensorsUtil.track("ad_revenue", properties);
    }
}
