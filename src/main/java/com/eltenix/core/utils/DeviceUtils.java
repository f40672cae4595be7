/*
 * Reads the device clock; ElteNix and TimeVerifier use the milliseconds form for entry timestamps
 * and fallback times.
 */
package com.eltenix.core.utils;

public class DeviceUtils {
    /**
     * Device clock in whole seconds since 1970.
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getCurrentUnixTimeInMillis() {
        return System.currentTimeMillis();
    }
}
