/*
 * Process-wide holder, created on first use, that ElteNix.init fills and that RequestTask,
 * TimeVerifier and Request read. Until init runs, every getter returns null.
 */
package com.eltenix.core.logic;

import android.content.Context;

/**
 * Holds what ElteNix.init received: the application context, the app key and the app secret
 * used to sign requests.
 */
public class SDKClient {
    private static SDKClient instance;
    private Context context;
    private String applicationKey;
    private String applicationSecret;

    public static synchronized SDKClient getInstance() {
        if (instance == null) {
            instance = new SDKClient();
        }
        return instance;
    }

    public synchronized void init(Context context, String applicationKey, String applicationSecret) {
        // The application context is kept rather than the activity, so no activity is held after
        // it is destroyed.
        this.context = context.getApplicationContext();
        this.applicationKey = applicationKey;
        this.applicationSecret = applicationSecret;
    }

    public Context getContext() {
        return context;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getApplicationSecret() {
        return applicationSecret;
    }
}
