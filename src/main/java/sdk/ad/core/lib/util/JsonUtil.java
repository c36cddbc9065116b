package sdk.ad.core.lib.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtil {

    /**
     * Copies every key of source into target in place; source values win. A null source changes
     * nothing.
     */
    public static void merge(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
