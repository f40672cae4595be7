// Stand-in for AppsFlyer's invite link request: only its response listener is used.
package com.appsflyer;

public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String url);

        void onResponseError(String error);
    }
}
