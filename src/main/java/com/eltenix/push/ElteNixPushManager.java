/*
 * Connects Firebase Cloud Messaging with ElteNix reporting. init asks Firebase for the device
 * token without blocking and reports it as register_push. If the launching intent's extras hold
 * the push key, init also reports push_opened with every extra turned into a string.
 * displayPushNotification turns a message's data map into a notification, and tapping it
 * relaunches the app with that same data copied into the launch intent's extras, which is how a
 * later init recognises the opened push. The two methods share no state; only those intent extras
 * link them.
 */
package com.eltenix.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.eltenix.core.ElteNix;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push side of the SDK. An ElteNix push carries "_k" in its data; it is shown as a notification
 * that opens the app's launch activity with the data as extras.
 */
public class ElteNixPushManager {
    private static final String TAG = "ElteNixPushManager";
    private static final String PUSH_KEY = "_k";
    private static final String CHANNEL_ID = "eltenix";

    /**
     * Registers this install's FCM token with the server and, when the intent came from an ElteNix
     * notification, reports that push as opened.
     */
    public static void init(Intent intent) {
        // The token arrives in a listener that runs later, so the register_push report can be sent
        // after the push_opened report below.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ElteNix.report("register_push", new JSONObject(Collections.singletonMap("token", task.getResult())));
            } else {
                Log.w(TAG, "No FCM token", task.getException());
            }
        });
        // A null intent, or one without extras, skips the opened report entirely.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.containsKey(PUSH_KEY)) {
            Map<String, Object> push = new HashMap<>();
            for (String key : extras.keySet()) {
                // String.valueOf turns every extra into text, null included, so the extras {_k:
                // p7, n: 3} are reported as {_k: "p7", n: "3"}.
                push.put(key, String.valueOf(extras.get(key)));
            }
            ElteNix.report("push_opened", new JSONObject(Collections.singletonMap("push", new JSONObject(push))));
        }
    }

    /**
     * Posts a notification with the data's "title" and "text".
     */
    public static void displayPushNotification(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26, and the builder must name one there; older
        // versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A notification needs a small icon, so apps whose application info has no icon (value 0)
        // fall back to the platform default icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setAutoCancel(true);
        // The id depends only on the push key, so a second push with the same key replaces the
        // earlier notification; a message without the key uses the hash of "null", and all such
        // messages share that one id.
        int id = String.valueOf(data.get(PUSH_KEY)).hashCode();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity the notification is still posted, but it has no content
        // intent.
        if (launch != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                launch.putExtra(e.getKey(), e.getValue());
            }
            // The same id serves as the request code, so each push key gets its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras when a key repeats.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(id, builder.build());
        Log.i(TAG, "Shown push " + data.get(PUSH_KEY));
    }
}
