/*
 * Tests UAppsFlyer through parcels on a built activity. AppsFlyer calls are read back from the
 * AppsFlyerLib log and Unity answers from the UnityPlayer log. setUp clears the private isInitDone
 * flag by reflection, because it is static and would otherwise stay true from an earlier test.
 */
package com.sellerio.analytics.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UAppsFlyerTest {
    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        Field initDone = UAppsFlyer.class.getDeclaredField("isInitDone");
        initDone.setAccessible(true);
        initDone.set(null, false);
    }

    private static void send(String method, String arguments) throws Exception {
        UAppsFlyer.processParcel("{\"methodName\":\"" + method + "\",\"arguments\":{" + arguments + "}}");
    }

    /**
     * Joins a tag's messages with newlines so whole sequences can be matched with startsWith and
     * endsWith.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void initSendsAnEarlierPushTokenOnceAndEventsAreTracked() throws Exception {
        // A token that arrives before Init is expected to be sent when Init runs, and the second
        // Init is expected not to send it again.
        UAppsFlyer.onNewPushToken("early");
        send("Init", "\"isDebug\":1,\"appToken\":\"dev\",\"inviteTemplate\":\"T1\"");
        send("Init", "");
        UAppsFlyer.onNewPushToken("later");
        UAppsFlyer.processParcel("{\"methodName\":\"Event\",\"arguments\":{\"event\":\"win\"},\"data\":{\"list\":["
                + "{\"key\":\"score\",\"type\":1,\"value\":5},{\"key\":\"skip\",\"type\":3},{\"key\":\"mode\",\"type\":2,\"value\":\"hard\"}]}}");
        // A type 1 entry without a value is expected to fail the whole event, which is logged as
        // Can't log AppsFlyer event.
        UAppsFlyer.processParcel("{\"methodName\":\"Event\",\"arguments\":{\"event\":\"bad\"},\"data\":{\"list\":[{\"key\":\"n\",\"type\":1}]}}");
        send("RealPayment", "\"price\":1.5");
        send("LevelUp", "\"level\":3");
        send("TutorialCompleted", "");
        send("InAppPurchase", "\"price\":2.5,\"quantity\":4,\"type\":\"gold\"");
        send("Refund", "");

        // The package name is removed so the expected init line does not depend on it.
        String appsFlyer = log("AppsFlyerLib").replace(" com.sellerio.customunityplayeractivity", "");
        // Splitting on the text and subtracting one counts how often it occurs, here exactly once.
        assertEquals(1, appsFlyer.split("updateServerUninstallToken early").length - 1);
        assertTrue(appsFlyer.startsWith("setDebugLog true\nsetAppInviteOneLink T1\ninit devKey=dev for\nstartTracking\n"));
        // Purchase fields that are missing are expected as empty strings, and the in-app price 2.5
        // is expected as af_price=2.
        assertTrue(appsFlyer.endsWith("updateServerUninstallToken later\ntrackEvent win {mode=hard, score=5}\n"
                + "trackEvent af_purchase {af_currency=, af_revenue=1.5, af_receipt_id=, af_content_id=, af_content_type=}\n"
                + "trackEvent af_level_achieved {af_level=3}\ntrackEvent af_tutorial_completion {}\ntrackEvent af_spent_credits "
                + "{af_price=2, af_content_id=, af_virtual_currency_name=gold, af_quantity=4, af_content_type=}"));
        assertTrue(log("UAppsFlyer").endsWith("Can't log AppsFlyer event\nMissing implementation for method: Refund"));
    }

    @Test
    public void inviteLinksComeBackToUnityAndAPendingOneGetsEmpty() throws Exception {
        send("Init", "\"inviteTemplate\":\"T1\"");
        send("CreateInviteLink", "\"callback\":1,\"channel\":\"sms\"");
        // A second request while the first is pending is expected to end the first with an empty
        // url. Only request 2 gets the link built from T1 with channel mail.
        send("CreateInviteLink", "\"callback\":2,\"channel\":\"mail\"");
        shadowOf(Looper.getMainLooper()).idle();
        send("Init", "");
        send("CreateInviteLink", "\"callback\":3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("UnityPlayer").replace("UnitySendMessage SdkCallbacks.OnSdkCallback ", "").endsWith("{\"id\":1,\"result\":{\"url\":\"\"}}\n"
                + "{\"id\":2,\"result\":{\"url\":\"https:\\/\\/onelink.invalid\\/T1?channel=mail&campaign=&af_cost_value=0&af_cost_currency=USD\"}}\n"
                + "{\"id\":3,\"result\":{\"url\":\"\"}}"));
    }

    @Test
    public void crossPromoOpensTheStorePage() throws Exception {
        // The expected market URI is built from androidPackage alone.
        send("OpenCrossPromo", "\"campaign\":\"c\",\"androidPackage\":\"com.other.game\"");
        assertEquals("market://details?id=com.other.game",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
