/*
 * Parses the JSON text Unity sends into three public fields that callers read directly; any part
 * that is missing stays null.
 */
package com.sellerio.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parcel from Unity: {"methodName": ..., "arguments": {...}, "data": {...}}. Absent parts are
 * null.
 */
public class SdkParcel {
    public String methodName;
    public JSONObject arguments;
    public JSONObject data;

    /**
     * Bad JSON throws to the caller.
     */
    public static SdkParcel readParcel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SdkParcel parcel = new SdkParcel();
        // isNull is true both for a missing key and for JSON null, so either case leaves
        // methodName null instead of throwing.
        parcel.methodName = object.isNull("methodName") ? null : object.getString("methodName");
        // optJSONObject gives null when the part is absent or is not an object.
        parcel.arguments = object.optJSONObject("arguments");
        parcel.data = object.optJSONObject("data");
        return parcel;
    }

    @Override
    public String toString() {
        return "SdkParcel{" + methodName + ", " + arguments + ", " + data + "}";
    }
}
