/*
 * Checks that the push-token callback registered through UElteNix is answered with the Firebase
 * token, both when it is registered before UFirebaseAnalytics init fetches the token and when it
 * is registered after. It also checks that a failed fetch still answers the callback, with an
 * empty result. Answers are read back from the log lines under the UnityPlayer tag that contain
 * OnSdkCallback, cut from their first brace onward and joined in log order.
 */
package com.sellerio.analytics.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sellerio.analytics.eltenix.UElteNix;
import com.sellerio.analytics.eltenix.UElteNixTest;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.io.IOException;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UFirebasePushTokenTest {
    @Test
    public void callbackIsAnsweredWithTheTokenWhicheverComesFirst() throws Exception {
        // Names each static field of UFirebasePushToken together with the value it should start
        // from. Without this, a token or callback left by an earlier test could answer before init
        // runs.
        UElteNixTest.reset(UFirebasePushToken.class, "pushToken", null, "pushTokenReceived", false, "pushCallback", -1);
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
        // Callback 5 is registered before any token exists, so it can be answered only once init
        // fetches one. Callback 6, registered after init, must be answered from the token already
        // received.
        UElteNix.processParcel("{\"methodName\":\"SetPushTokenCallback\",\"arguments\":{\"callback\":5}}");
        UFirebaseAnalytics.processParcel("{\"methodName\":\"init\"}");
        UElteNix.processParcel("{\"methodName\":\"SetPushTokenCallback\",\"arguments\":{\"callback\":6}}");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The expected text is written with single quotes, which are then swapped for double
        // quotes. The only capital T is the token placeholder, so replace("T", token) changes
        // nothing else. Joining the answers in log order also checks that 5 is answered before 6.
        assertEquals("{'id':5,'result':{'token':'T'}}{'id':6,'result':{'token':'T'}}".replace('\'', '"').replace("T", token),
                ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.contains("OnSdkCallback"))
                        .map(l -> l.msg.substring(l.msg.indexOf('{'))).collect(Collectors.joining()));
    }

    @Test
    public void aFailedTokenFetchStillAnswersTheCallback() throws Exception {
        UElteNixTest.reset(UFirebasePushToken.class, "pushToken", null, "pushTokenReceived", false, "pushCallback", -1);
        // Swaps in a FirebaseMessaging whose token task has already failed with an IOException.
        // The finally block puts null back so that later tests don't inherit the failing instance.
        UElteNixTest.reset(FirebaseMessaging.class, "instance", new FirebaseMessaging() {
            @Override
            public Task<String> getToken() {
                return new Task<>(null, new IOException("offline"));
            }
        });
        try {
            Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
            UElteNix.processParcel("{\"methodName\":\"SetPushTokenCallback\",\"arguments\":{\"callback\":5}}");
            UFirebaseAnalytics.processParcel("{\"methodName\":\"init\"}");
            // An empty result object is expected: the callback is still answered, just with no
            // token in it.
            assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                    .anyMatch(l -> l.msg.endsWith("OnSdkCallback {\"id\":5,\"result\":{}}")));
        } finally {
            UElteNixTest.reset(FirebaseMessaging.class, "instance", null);
        }
    }
}
