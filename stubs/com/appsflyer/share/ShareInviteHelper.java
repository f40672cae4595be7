// Stand-in for AppsFlyer's invite helper: makes link generators from the OneLink template given
// at init, and logs tracked invites.
package com.appsflyer.share;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class ShareInviteHelper {
    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(AppsFlyerLib.getInstance().getAppInviteOneLink());
    }

    public static void trackInvite(Context context, String channel, Map<String, String> parameters) {
        Log.i("ShareInviteHelper", "trackInvite " + channel + " " + parameters);
    }
}
