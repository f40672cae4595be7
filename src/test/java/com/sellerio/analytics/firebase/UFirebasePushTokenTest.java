package com.sellerio.analytics.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sellerio.analytics.eltenix.UElteNix;
import com.sellerio.analytics.eltenix.UElteNixTest;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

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
        UElteNixTest.reset(UFirebasePushToken.class, "pushToken", null, "pushTokenReceived", false, "pushCallback", -1);
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).create();
        UElteNix.processParcel("{\"methodName\":\"SetPushTokenCallback\",\"arguments\":{\"callback\":5}}");
        UFirebaseAnalytics.processParcel("{\"methodName\":\"init\"}");
        UElteNix.processParcel("{\"methodName\":\"SetPushTokenCallback\",\"arguments\":{\"callback\":6}}");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals("{'id':5,'result':{'token':'T'}}{'id':6,'result':{'token':'T'}}".replace('\'', '"').replace("T", token),
                ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.contains("OnSdkCallback"))
                        .map(l -> l.msg.substring(l.msg.indexOf('{'))).collect(Collectors.joining()));
    }
}
