// Stand-in for IronSource's integration check: there are no network adapters to check, so it logs
// the activity it was asked about.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * It only logs and checks nothing, unlike IronSource's real integration check.
 */
public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "validateIntegration " + activity + ": no adapters to check");
    }
}
