/*
 * Handles Firebase Cloud Messaging callbacks for the app. A new push token is passed on to
 * UAppsFlyer. Incoming messages are routed by their data keys: messages carrying
 * "af-uinstall-tracking" are dropped, those with "_k" are shown through ElteNixPushManager, and
 * all others get the default Firebase handling. Any failure is logged rather than thrown.
 */
package com.sellerio.analytics.eltenix;

import android.util.Log;

import com.sellerio.analytics.appsflyer.UAppsFlyer;
import com.eltenix.push.ElteNixPushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class UDTDMessagingService extends FirebaseMessagingService {
    private static final String TAG = "UDTDMessagingService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        UAppsFlyer.onNewPushToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // The drop check runs first, so a message carrying both keys is never displayed.
            if (data != null && data.containsKey("af-uinstall-tracking")) return;
            if (data != null && data.containsKey("_k"))
                ElteNixPushManager.displayPushNotification(this, remoteMessage);
            else super.onMessageReceived(remoteMessage);
        } catch (Throwable e) {
            Log.e(TAG, "onMessageReceived failed", e);
        }
    }
}
