// Stand-in for AppLovin's SDK settings: logs the verbose-logging choice.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
        Log.i("AppLovinSdkSettings", "setVerboseLogging " + verboseLogging);
    }
}
