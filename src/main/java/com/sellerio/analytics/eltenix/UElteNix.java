/*
 * Dispatches JSON command parcels to the ElteNix analytics SDK by method name, after
 * SdkParcel.readParcel has decoded them. Initialize and InitialUserData may arrive in either
 * order. Each records its own state (initStatus, userDataPresent) and then calls initPushIfNeeded,
 * which starts push handling only after both have happened and init succeeded. Tutorial,
 * RealPayment and InAppPurchase report their own SDK call and then reuse customEvent on the same
 * parcel to send its extra data.
 */
package com.sellerio.analytics.eltenix;

import android.util.Log;

import androidx.annotation.Keep;

import com.sellerio.analytics.firebase.UFirebasePushToken;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;
import com.sellerio.utilities.SdkParcel;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.push.ElteNixPushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class UElteNix {

    private static final String TAG = "UElteNix";
    private static final String Method_CustomEvent = "CustomEvent";
    private static final String Method_SetUserData = "SetUserData";
    private static final String Method_Tutorial = "Tutorial";
    private static final String Method_LevelUp = "LevelUp";
    private static final String Method_InAppPurchase = "InAppPurchase";
    private static final String Method_SetPushTokenCallback = "SetPushTokenCallback";
    private static final String Method_Initialize = "Initialize";
    private static final String Method_RealPayment = "RealPayment";
    private static final String Method_InitialUserData = "InitialUserData";
    private static final int Type_Int = 1;
    private static final int Type_String = 2;
    /**
     * Set before ElteNixPushManager.init is called, so push init is attempted at most once even if
     * that call throws.
     */
    private static boolean pushInitFinished = false;
    /**
     * Stays true once set; there is no path that clears it.
     */
    private static boolean userDataPresent;
    private static int initStatus =
            0; // Value 0 mean not init, value 1 mean init tries but unsuccessful, value 2 mean init successful

    private static void setLogLevel() {
    }

    /**
     * Builds SDK parameters from data of the form {"list":[{"key":..,"type":..,"value":..}]}. For
     * example, {"key":"gold","type":1,"value":5} becomes putInteger("gold", 5). A missing value,
     * or one of the wrong kind, makes getInt or getString throw JSONException out to the caller.
     */
    private static CustomEventParams readCustomEventParams(final JSONObject params) throws JSONException {
        if (params == null)
            return null;
        final JSONArray list = params.optJSONArray("list");
        // A missing or empty list yields null, which the SDK receives the same way as no data at
        // all.
        if (list == null || list.length() <= 0) return null;
        CustomEventParams rv = new CustomEventParams();
        for (int id = 0, cnt = list.length(); id < cnt; ++id) {
            final JSONObject item = list.optJSONObject(id);
            if (item == null) {
                continue;
            }
            final String key = item.optString("key");
            // A missing type defaults to 0, which matches neither Type_Int nor Type_String, so
            // that item is skipped.
            final int type = item.optInt("type", 0);
            if (key == null) {
                continue;
            }
            if (type == Type_Int) {
                rv.putInteger(key, item.getInt("value"));
            } else if (type == Type_String) {
                rv.putString(key, item.getString("value"));
            }
        }
        return rv;
    }

    /**
     * Sets the user id and level on ElteNix, then may start push. The level defaults to 0 when
     * absent.
     */
    private static void initialUserData(final SdkParcel parcel) {
        setLogLevel();
        final JSONObject pars = parcel.arguments;
        final String userId = pars.optString("userId");
        final String newUserId = pars.optString("newUserId");
        final int level = pars.optInt("level");
        ElteNix.setUserId(userId);
        // The replacement runs only for a non-empty newUserId; otherwise only setUserId takes
        // effect.
        if (newUserId != null && !newUserId.isEmpty()) {
            ElteNix.replaceUserId(userId, newUserId);
        }
        ElteNix.setCurrentLevel(level);
        userDataPresent = true; //set it here because init can be unsuccessful

        initPushIfNeeded();
    }

    private static void initPushIfNeeded() {
        // All three conditions must hold. Whichever of initialize or initialUserData completes the
        // set is the one that starts push handling.
        if (!pushInitFinished && userDataPresent && initStatus == 2) {
            pushInitFinished = true;
            // Needs CustomUnityPlayerActivity.lastActivity to be set, because the push manager
            // reads that activity's launch intent.
            ElteNixPushManager.init(CustomUnityPlayerActivity.lastActivity.getIntent());
        }
    }

    private static void initialize(final SdkParcel parcel) {
        // The SDK call is attempted only from status 0. After one failure the status is 1, so
        // later Initialize calls skip the attempt.
        if (initStatus == 0) {    // Check if it init and if its not - init it
            try {
                setLogLevel();
                ElteNix.setTrackingAvailability(true);
                final String appId = parcel.arguments.optString("appId");
                final String appSecret = parcel.arguments.optString("appSecret");
                ElteNix.init(CustomUnityPlayerActivity.lastActivity, appId, appSecret);
                // Reached only if ElteNix.init returned without throwing.
                initStatus = 2;
                initPushIfNeeded();
            } catch (Throwable t) {
                Log.e(TAG, "Can't init ElteNix", t);
            }
        }
        // Covers both a failed attempt and a repeat call after a failure, so the status ends as 1
        // unless init succeeded.
        if (initStatus != 2) {
            initStatus = 1;
        }
    }

    /**
     * Sends nothing when the arguments are null or carry no "event" name. Errors, including
     * malformed parameter items, are logged and swallowed here rather than passed to
     * processParcel.
     */
    private static void customEvent(final SdkParcel parcel) {
        try {
            if (parcel.arguments != null) {
                final String eventName = parcel.arguments.optString("event");
                // check input data
                if (eventName == null || eventName.length() <= 0) return;
                if (parcel.data == null) {
                    // no additional attributes
                    ElteNix.customEvent(eventName, null);
                    return;
                }
                final CustomEventParams params = readCustomEventParams(parcel.data);
                ElteNix.customEvent(eventName, params);
            }
        } catch (Exception e) {
            Log.e(TAG, "customEvent error", e);
        }
    }

    private static void levelUp(final SdkParcel parcel) throws JSONException {
        final JSONObject pars = parcel.arguments;
        // A missing or non-integer "level" throws JSONException up through processParcel.
        ElteNix.levelUp(pars.getInt("level"));
    }

    private static void tutorial(final SdkParcel parcel) throws JSONException {
        final JSONObject pars = parcel.arguments;
        ElteNix.tutorialCompleted(pars.getInt("step"));
        // The extra custom event is sent only if the arguments also contain an "event" name.
        customEvent(parcel); // Because here is the same extra parameters - do same processing
    }

    private static void setUserData(final SdkParcel parcel) throws JSONException {
        try {
            final JSONObject pars = parcel.arguments;
            final String key = pars.optString("key");
            final int type = pars.optInt("type", 0);
            // Only types 1 and 2 are applied; any other type is ignored, and errors are logged.
            if (key == null)
                return;
            if (type == Type_Int) {
                ElteNix.getActivePlayer().setUserData(key, pars.getInt("value"));
            } else if (type == Type_String) {
                ElteNix.getActivePlayer().setUserData(key, pars.getString("value"));
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception during ElteNix::setUserData", e);
        }
    }

    private static void realPayment(final SdkParcel parcel) throws JSONException {
        final JSONObject pars = parcel.arguments;
        // The price is read as a double and narrowed to float for the SDK.
        ElteNix.realPayment(pars.getString("transaction"), (float) pars.getDouble("price"),
                pars.getString("productId"), pars.getString("currency"));
        customEvent(parcel); // Because here is the same extra parameters - do same processing
    }

    private static void inAppPurchase(final SdkParcel parcel) throws JSONException {
        final JSONObject pars = parcel.arguments;
        // Here amount and price are both read as integers; a missing field throws before anything
        // is reported.
        ElteNix.inAppPurchase(pars.getString("id"), pars.getString("type"), pars.getInt("amount"),
                pars.getInt("price"), pars.getString("currency"));
        customEvent(parcel); // Because here is the same extra parameters - do same processing
    }

    private static void setPushTokenCallback(final SdkParcel parcel) throws JSONException {
        final JSONObject pars = parcel.arguments;
        // Only registers the id; UFirebasePushToken answers it once a token result exists.
        UFirebasePushToken.setPushCallback(pars.getInt("callback"));
    }

    @Keep
    public static void processParcel(final String parcel) throws JSONException {
        final SdkParcel msg = SdkParcel.readParcel(parcel);
        if (Method_CustomEvent.equals(msg.methodName)) {
            customEvent(msg);
        } else if (Method_SetUserData.equals(msg.methodName)) {
            setUserData(msg);
        } else if (Method_Tutorial.equals(msg.methodName)) {
            tutorial(msg);
        } else if (Method_LevelUp.equals(msg.methodName)) {
            levelUp(msg);
        } else if (Method_InAppPurchase.equals(msg.methodName)) {
            inAppPurchase(msg);
        } else if (Method_SetPushTokenCallback.equals(msg.methodName)) {
            setPushTokenCallback(msg);
        } else if (Method_Initialize.equals(msg.methodName)) {
            initialize(msg);
        } else if (Method_RealPayment.equals(msg.methodName)) {
            realPayment(msg);
        } else if (Method_InitialUserData.equals(msg.methodName)) {
            initialUserData(msg);
        } else {
            Log.e(TAG, "Missing implementation for method: " + msg.methodName);
        }
    }
}
