// Stand-in for AppsFlyer's SDK: no server; logs what it is given to track and keeps the OneLink
// template that invite links are built from.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;
    private String appInviteOneLink;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
    }

    public void setAppInviteOneLink(String oneLinkTemplate) {
        Log.i(TAG, "setAppInviteOneLink " + oneLinkTemplate);
        appInviteOneLink = oneLinkTemplate;
    }

    /**
     * Read by the share stand-ins to build invite links.
     */
    public String getAppInviteOneLink() {
        return appInviteOneLink;
    }

    /**
     * The listener is never called here, whereas the SDK reports attribution to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey + " for " + context.getPackageName());
        return this;
    }

    public void startTracking(Context context) {
        Log.i(TAG, "startTracking " + context.getPackageName());
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
