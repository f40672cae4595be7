// Stand-in for Firebase Cloud Messaging: no server; the token is made once for this install
// (this process) and handed back in a completed task.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * The token is a random hex UUID made once per process, whereas real Firebase gets it from its
 * servers.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken: " + token);
        return new Task<>(token, null);
    }
}
