/*
 * Holds a purchase receipt, its signature and a key, and turns them into one JSON object tagged
 * with platform "android".
 */
package com.eltenix.cheat.b;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
    private String receipt;
    private String signature;
    private String key;

    public Receipt(String receipt, String signature, String key) {
        this.receipt = receipt;
        this.signature = signature;
        this.key = key;
    }

    /**
     * If put throws, the exception is printed and the partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("platform", "android");
            // A null receipt, signature or key leaves that key out of the JSON, because put with a
            // null value removes the mapping.
            json.put("receipt", receipt);
            json.put("sig", signature);
            json.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
