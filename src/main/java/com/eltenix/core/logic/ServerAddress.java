/*
 * Gives the server base address from a system property, read again on every call.
 */
package com.eltenix.core.logic;

import android.util.Log;

/**
 * The server's base address. It comes only from the system property "eltenix.server"; there is
 * no address built in.
 */
public class ServerAddress {
    private static final String TAG = "ElteNix";
    public static final String SERVER_PROPERTY = "eltenix.server";

    /**
     * Null or empty when the property is unset; requests to it then fail like an offline call.
     */
    public static String getUrl() {
        // Because the property is read on each call, a change applies to the next request;
        // UnityHost sets it after starting its test server.
        String url = System.getProperty(SERVER_PROPERTY);
        if (url == null || url.isEmpty()) {
            Log.w(TAG, "No server address: set the system property " + SERVER_PROPERTY);
        }
        return url;
    }
}
