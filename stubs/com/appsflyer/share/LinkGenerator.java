// Stand-in for AppsFlyer's invite link generator: no server; the link is built from the OneLink
// template and the parameters, on a host that never resolves (.invalid), and handed back later on
// the main thread. Without a template the request fails.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private static final String TAG = "LinkGenerator";
    private final String oneLinkTemplate;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    LinkGenerator(String oneLinkTemplate) {
        this.oneLinkTemplate = oneLinkTemplate;
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("channel", channel);
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("campaign", campaign);
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        Log.i(TAG, "generateLink template=" + oneLinkTemplate + " " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (oneLinkTemplate == null || oneLinkTemplate.isEmpty()) {
                listener.onResponseError("no OneLink template was given");
                return;
            }
            Uri.Builder link = new Uri.Builder().scheme("https").authority("onelink.invalid")
                    .appendPath(oneLinkTemplate);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                link.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            listener.onResponse(link.build().toString());
        });
    }
}
