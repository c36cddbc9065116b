package ad.manager;

import com.tortaren.sdk.tool.model.QfqAdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory counters AdManager keeps per day: shows and clicks per (unit, network, placement)
 * and shown videos per ad type. They start again from zero whenever a config is applied.
 */
public class AdDailyCounter {

    static final Map<String, Integer> showCounts = new ConcurrentHashMap<>();
    static final Map<String, Integer> clickCounts = new ConcurrentHashMap<>();
    static final Map<Integer, Integer> videoCounts = new ConcurrentHashMap<>();

    /**
     * Called by AdSdkManager.applyAdConfig for every config it applies.
     */
    public static void resetDailyCounts(QfqAdConfig.AdConfigModel model) {
        showCounts.clear();
        clickCounts.clear();
        videoCounts.clear();
    }
}
