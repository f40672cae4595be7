/*
 * Provides a kept static lookup by key that returns null for every key.
 */
package com.sellerio.ads;

import androidx.annotation.Keep;

public class AppLovinMaxAbTests {
    @Keep
    public static String getValue(final String key) {
        return null;
    }
}
