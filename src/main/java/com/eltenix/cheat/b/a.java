package com.eltenix.cheat.b;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private String a;
    private String b;
    private String c;

    public a(String receipt, String signature, String key) {
        this.a = receipt;
        this.b = signature;
        this.c = key;
    }

    /**
     * If put throws, the exception is printed and the partly filled object is still returned.
     */
    public JSONObject a() {
        JSONObject json = new JSONObject();

        try {
            json.put("platform", "android");
            json.put("receipt", a);
            json.put("sig", b);
            json.put("key", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
