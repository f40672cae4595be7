// Stand-in for AppLovin's privacy settings: logs the consent given.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinPrivacySettings", "setHasUserConsent " + hasUserConsent);
    }
}
