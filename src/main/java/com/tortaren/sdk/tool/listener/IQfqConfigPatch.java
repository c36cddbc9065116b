package com.tortaren.sdk.tool.listener;

import org.json.JSONObject;

/**
 * Third-party fix patch supplied by the host app through QfqAdSdk.init.
 */
public interface IQfqConfigPatch {

    /**
     * Called on the main thread once the GAID lookup has answered, before Sensors starts.
     */
    void uniqueAttainable();

    /**
     * @return a Sensors server URL; a non-empty value replaces the default one
     */
    String sensorsUrl();

    /**
     * @return extra properties merged last into every Sensors upload, or null
     */
    JSONObject sensorsProperties();
}
