/*
 * Checks UFirebaseAnalytics through parcels that each carry a score entry and a mode entry. Calls
 * before init are expected to log nothing. init is expected to set status 2 and ask
 * FirebaseMessaging for a token. Later events, the user property and the user id are expected in
 * the FirebaseAnalytics log.
 */
package com.sellerio.analytics.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UFirebaseAnalyticsTest {
    private static void send(String method, String arguments, String value) throws Exception {
        // value is inserted raw, so "5" gives a number and "\"x\"" puts a string under type 1.
        UFirebaseAnalytics.processParcel("{\"methodName\":\"" + method + "\",\"arguments\":{" + arguments + "},"
                + "\"data\":{\"list\":[{\"key\":\"score\",\"type\":1,\"value\":" + value + "},{\"key\":\"mode\",\"type\":2,\"value\":\"hard\"}]}}");
    }

    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void callsBeforeInitAreIgnoredThenEventsIdAndValuesReachAnalytics() throws Exception {
        Field analytics = UFirebaseAnalytics.class.getDeclaredField("mFirebaseAnalytics");
        analytics.setAccessible(true);
        // Clearing the static instance makes the calls below run as if init never happened.
        analytics.set(null, null);
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        send("logEvent", "\"event\":\"early\"", "5");
        send("setUserId", "\"userId\":\"u0\"", "5");
        assertEquals("", log("FirebaseAnalytics"));

        send("init", "", "5");
        assertEquals(2, UFirebaseAnalytics.getInitStatus());
        assertTrue(log("FirebaseMessaging").startsWith("getToken"));
        send("logEvent", "\"event\":\"win\"", "5");
        send("logEvent", "\"event\":\"bad\"", "\"x\"");
        send("setCustomValue", "\"key\":\"tier\",\"value\":\"gold\"", "5");
        send("setUserId", "\"userId\":\"u1\"", "5");
        // The bad event is expected to be left out, so the log ends with win, then tier=gold, then
        // u1.
        assertTrue(log("FirebaseAnalytics").endsWith("logEvent win Bundle[{mode=hard, score=5}]\n"
                + "setUserProperty tier=gold\nsetUserId u1"));
    }
}
