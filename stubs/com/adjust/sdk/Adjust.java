// Stand-in for Adjust: no server; logs the ad revenue it is given.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue source=" + adRevenue.source + " revenue=" + adRevenue.revenue
                + " " + adRevenue.currency + " network=" + adRevenue.adRevenueNetwork
                + " unit=" + adRevenue.adRevenueUnit + " placement=" + adRevenue.adRevenuePlacement);
    }
}
