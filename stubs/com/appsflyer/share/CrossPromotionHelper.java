// Stand-in for AppsFlyer's cross promotion: logs the campaign and opens the promoted package's
// store page.
package com.appsflyer.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class CrossPromotionHelper {
    public static void trackAndOpenStore(Context context, String packageName, String campaign) {
        Log.i("CrossPromotionHelper", "trackAndOpenStore " + packageName + " campaign=" + campaign);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
