/*
 * Collects the key-value pairs of one custom event; ElteNix.customEvent sends them as JSON under
 * "params".
 */
package com.eltenix.core.data.metrics.aggregated.events;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Parameters of one custom event; a later value for a key replaces the earlier one.
 */
public class CustomEventParams {
    private final HashMap<String, Object> params = new HashMap<>();

    public void putInteger(String key, int value) {
        params.put(key, value);
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public JSONObject toJSON() {
        // A new JSONObject is built from the current entries on each call.
        return new JSONObject(params);
    }
}
