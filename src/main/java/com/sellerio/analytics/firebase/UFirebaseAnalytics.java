/*
 * Bridges script commands to Firebase Analytics. The "init" command gets the FirebaseAnalytics
 * instance from CustomUnityPlayerActivity.lastActivity and starts the push token fetch. Until that
 * succeeds, mFirebaseAnalytics stays null and the logEvent, setCustomValue and setUserId handlers
 * do nothing. Each handler catches and logs its own errors, and getInitStatus exposes the 0/1/2
 * state.
 */
package com.sellerio.analytics.firebase;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;
import com.sellerio.utilities.SdkParcel;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UFirebaseAnalytics {

    private static final String TAG = "UFirebaseAnalytics";
    private static final String Method_LogEvent = "logEvent";
    private static final String Method_SetCustomValue = "setCustomValue";
    private static final String Method_SetUserId = "setUserId";
    private static final String Method_Init = "init";
    private static final int Type_Int = 1;
    private static final int Type_String = 2;
    private static int initStatus =
            0; // Value 0 mean not init, value 1 mean init tries but unsuccessful, value 2 mean init successful
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Runs on every "init" command, with no status guard, so each call fetches the instance again
     * and starts a new token fetch.
     */
    private static void initFirebase() {
        try {
            UFirebaseAnalytics.mFirebaseAnalytics =
                    FirebaseAnalytics.getInstance(CustomUnityPlayerActivity.lastActivity);
            UFirebaseAnalytics.initStatus = 2;
            // UFirebasePushToken.init catches its own errors, so status 2 holds once getInstance
            // has returned.
            UFirebasePushToken.init();
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
        // A failing later call leaves an earlier 2 in place, because the catch block does not
        // reset the status.
        if (initStatus != 2) {
            UFirebaseAnalytics.initStatus = 1;
        }
    }

    /**
     * Returns null until an "init" command has succeeded.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    private static void setCustomValue(final SdkParcel parcel) {
        try {
            if (mFirebaseAnalytics != null) {
                // A missing key or value reads as an empty string here, so the property is still
                // set with that empty string.
                final String key = parcel.arguments.optString("key"),
                        value = parcel.arguments.optString("value");
                if (key != null && value != null) {
                    mFirebaseAnalytics.setUserProperty(key, value);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    private static void setUserId(final SdkParcel parcel) {
        try {
            if (mFirebaseAnalytics != null) {
                // The null fallback makes an absent userId skip the call instead of setting an
                // empty id.
                String userId = parcel.arguments.optString("userId", null);
                if (userId != null) {
                    mFirebaseAnalytics.setUserId(userId);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Same list format as the ElteNix parameters. Returns null for a null object or an empty
     * list. Type 1 puts an int, type 2 a string, and other types are skipped.
     */
    private static Bundle getAdditionalParams(final JSONObject params) throws JSONException {
        if (params == null)
            return null;
        final JSONArray list = params.optJSONArray("list");
        if (list == null || list.length() <= 0) return null;
        final Bundle bundle = new Bundle();
        for (int i = 0, cnt = list.length(); i < cnt; ++i) {
            final JSONObject item = list.optJSONObject(i);
            if (item == null){
                continue;
            }
            final String key = item.optString("key");
            final int type = item.optInt("type", 0);
            if (key == null){
                continue;
            }
            if (type == Type_Int) {
                bundle.putInt(key, item.getInt("value"));
            } else if (type == Type_String) {
                bundle.putString(key, item.getString("value"));
            }
        }
        return bundle;
    }

    private static void logEvent(final SdkParcel parcel) {
        try {
            if (mFirebaseAnalytics != null) {
                final String event = parcel.arguments.optString("event");
                if (event != null) {
                    // A null result, when there is no parameter list, is passed to logEvent as is.
                    // A malformed item throws, so the event is not logged and only a warning
                    // appears.
                    Bundle bundle = getAdditionalParams(parcel.data);
                    mFirebaseAnalytics.logEvent(event, bundle);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }

    /**
     * Uses the same codes: 0 means no init attempt yet, 1 means the last attempt failed with none
     * succeeding, and 2 means success.
     */
    public static int getInitStatus() {
        return initStatus;
    }

    @Keep
    public static void processParcel(final String parcel) throws JSONException {
        final SdkParcel msg = SdkParcel.readParcel(parcel);
        // The method name is dereferenced here, so the parcel must carry a non-null one.
        if (msg.methodName.equals(Method_LogEvent)) {
            logEvent(msg);
        } else if (msg.methodName.equals(Method_SetCustomValue)) {
            setCustomValue(msg);
        } else if (msg.methodName.equals(Method_SetUserId)) {
            setUserId(msg);
        } else if (msg.methodName.equals(Method_Init)) {
            initFirebase();
        } else {
            Log.e(TAG, "Missing implementation for method: " + msg.methodName);
        }
    }
}
