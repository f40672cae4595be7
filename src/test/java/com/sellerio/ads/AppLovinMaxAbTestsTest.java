/*
 * Checks that AppLovinMaxAbTests.getValue returns null for a key, here interstitial_interval.
 */
package com.sellerio.ads;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AppLovinMaxAbTestsTest {
    @Test
    public void answersNullForAnyKey() {
        assertNull(AppLovinMaxAbTests.getValue("interstitial_interval"));
    }
}
