/*
 * Drives RewardedAds only through Unity-style JSON parcels on a Robolectric activity. It checks
 * which provider is chosen, which load requests are made, whether ads show, and the callbacks sent
 * to Unity. SDK calls are observed as log lines under each SDK's tag, and UnitySendMessage lines
 * are parsed back into the callback JSON. RewardedAds, RewardedAds_AppLovin and UFirebaseAnalytics
 * keep static state across tests, so setUp clears every flag and field before each test.
 */
package com.sellerio.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.sellerio.analytics.firebase.UFirebaseAnalytics;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {
    /**
     * These are the init arguments that select the AppLovin provider with an SDK key, a rewarded
     * unit rv and an interstitial unit in; send wraps them in braces.
     */
    private static final String APPLOVIN = "\"provider\":\"applovin\",\"id\":\"key\",\"rewardedUnit\":\"rv\",\"interstitialUnit\":\"in\"";
    private ActivityController<CustomUnityPlayerActivity> activity;

    @Before
    public void setUp() throws Exception {
        RewardedAds.provider = null;
        activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        RewardedAds.isInit = RewardedAds.isDebugMode = false;
        RewardedAds.isRewardedLoadRequested = RewardedAds.isRewardedLoadingInProgress = false;
        RewardedAds.isInterstitialLoadRequested = RewardedAds.isInterstitialLoadingInProgress = false;
        RewardedAds_AppLovin.appLovin = null;
        // lastVideo, lastInterstitial and the Firebase fields are private, so they are cleared by
        // reflection.
        field(RewardedAds.class, "lastVideo").set(null, null);
        field(RewardedAds.class, "lastInterstitial").set(null, null);
        field(UFirebaseAnalytics.class, "mFirebaseAnalytics").set(null, null);
        field(UFirebaseAnalytics.class, "initStatus").set(null, 0);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Builds {"methodName": method, "arguments": {arguments}}. The arguments string is inserted
     * raw, so it must be comma-separated JSON members without braces, or empty.
     */
    private static void send(String method, String arguments) throws Exception {
        RewardedAds.onUnityParcel("{\"methodName\":\"" + method + "\",\"arguments\":{" + arguments + "}}");
    }

    /**
     * Counts the log lines under a tag whose message starts with the prefix; this is how each SDK
     * call is detected.
     */
    private static long count(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(start)).count();
    }

    /**
     * Keeps only UnitySendMessage lines and strips the fixed target prefix, leaving each
     * callback's JSON in the order it was sent.
     */
    private static List<String> callbacks() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).filter(msg -> msg.startsWith("UnitySend"))
                .map(msg -> msg.replace("UnitySendMessage SdkCallbacks.OnSdkCallback ", "")).collect(Collectors.toList());
    }

    /**
     * Gives the expected callback JSON, for example result(5, true) gives
     * {"id":5,"result":{"success":true}}.
     */
    private static String result(int id, boolean success) {
        return "{\"id\":" + id + ",\"result\":{\"success\":" + success + "}}";
    }

    /**
     * Runs the pending main-looper tasks so posted loads, shows and callbacks finish before the
     * asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appLovinReplaysEarlyLoadsShowsAdsAndReportsRevenue() throws Exception {
        // Firebase is initialised first, because the ad_impression counts below are read from its
        // log.
        UFirebaseAnalytics.processParcel("{\"methodName\":\"init\"}");
        send("enableDebug", "");
        // Debug and both loads are requested before init, and no ad is expected to be available
        // yet.
        send("loadRewarded", "");
        send("loadInterstitial", "");
        assertFalse(RewardedAds.isVideoAvailable() || RewardedAds.isInterstitialAvailable());

        send("init", APPLOVIN);
        send("loadRewarded", "");
        // Exactly one loadAd rv line is expected across the early request and this one, so a
        // repeated load request does not start a second load.
        assertEquals(1, count("MaxRewardedAd", "loadAd rv"));
        idle();
        assertTrue(RewardedAds.isVideoAvailable() && RewardedAds.isInterstitialAvailable());

        send("enableDebug", "");
        // Two debugger opens are expected, one for each enableDebug, including the one sent before
        // init.
        assertEquals(2, count("AppLovinSdk", "showMediationDebugger"));
        send("showVideo", "\"callback\":5");
        send("showInterstitial", "\"callback\":6");
        idle();
        assertEquals(asList(result(5, true), result(6, true)), callbacks());
        // Each shown ad is expected to log one ad_impression and one Adjust revenue line with
        // revenue 0.0.
        assertEquals(2, count("FirebaseAnalytics", "logEvent ad_impression"));
        assertEquals(2, count("Adjust", "trackAdRevenue source=applovin_max_sdk revenue=0.0"));

        // Closed before the reward: the impression still counts.
        ((MaxRewardedAdListener) field(RewardedAds_AppLovin.class, "rewardedVideoListener").get(null))
                .onAdHidden(new MaxAd("rv", MaxAdFormat.REWARDED));
        // Counting the hide brings the totals for each kind of line to three.
        assertEquals(3, count("FirebaseAnalytics", "logEvent ad_impression"));
        assertEquals(3, count("Adjust", "trackAdRevenue source=applovin_max_sdk revenue=0.0"));
    }

    @Test
    public void appLovinShowsOneAtATimeClicksOnceAndCountsARewardAfterTheHide() throws Exception {
        send("init", APPLOVIN);
        MaxRewardedAdListener listener = (MaxRewardedAdListener) field(RewardedAds_AppLovin.class, "rewardedVideoListener").get(null);
        MaxAd ad = new MaxAd("rv", MaxAdFormat.REWARDED);
        // Callback 1 also names 2 for clicks. A second show while the first is open is expected to
        // fail with 3 false.
        send("showVideo", "\"callback\":1,\"videoClick\":2");
        send("showVideo", "\"callback\":3");
        listener.onAdClicked(ad);
        listener.onAdClicked(ad);
        idle();
        // Two clicks are expected to give a single 2 true; the first show then ends with 1 false
        // because no reward arrived.
        assertEquals(asList(result(3, false), result(2, true), result(1, false)), callbacks());

        send("showVideo", "\"callback\":4");
        listener.onAdHidden(ad);
        // Here the reward comes after the hide, and callback 4 is still expected to be true.
        listener.onUserRewarded(ad, new MaxReward());
        // Firebase is not initialised in this test, so the reward is expected to log the missing
        // analytics once.
        assertEquals(1, count("UCoreSdk/RVAdsApplovin", "Firebase analytics is not loaded"));
        send("showVideo", "\"callback\":5");
        listener.onAdHidden(ad);
        // Right after the hides only four callbacks exist. The fifth appears only after the 4.5 s
        // real-time sleep, so an answer after a hide waits on a timer rather than on the main
        // looper.
        assertEquals(4, callbacks().size());
        Thread.sleep(4500);
        assertEquals(asList(result(3, false), result(2, true), result(1, false), result(4, true), result(5, false)), callbacks());
    }

    @Test
    public void ironSourceWaitsForFirebaseThenShowsLoadsAndFollowsLifecycle() throws Exception {
        // An initStatus of 1 is expected to hold init back and leave isInit false; with 0 the same
        // init goes through.
        field(UFirebaseAnalytics.class, "initStatus").set(null, 1);
        send("init", "\"id\":\"app\"");
        assertFalse(RewardedAds.isInit);

        field(UFirebaseAnalytics.class, "initStatus").set(null, 0);
        send("enableDebug", "");
        send("init", "\"id\":\"app\"");
        // The debug mode set just before init makes init run the integration check once.
        assertEquals(1, count("IntegrationHelper", "validateIntegration"));
        assertTrue(RewardedAds.isVideoAvailable());
        // Rewarded is expected to be available right after init, but the interstitial only after a
        // load; two loadInterstitial calls are expected to start a single load.
        assertFalse(RewardedAds.isInterstitialAvailable());
        send("loadInterstitial", "");
        send("loadInterstitial", "");
        assertEquals(1, count("IronSource", "loadInterstitial"));
        idle();
        assertFalse(RewardedAds.isInterstitialLoadingInProgress);
        assertTrue(RewardedAds.isInterstitialAvailable());

        send("showVideo", "\"callback\":1");
        send("showInterstitial", "\"callback\":2");
        idle();
        send("showInterstitial", "\"callback\":3");
        idle();
        // Callback 3 is expected to be false because no load was requested after show 2 used the
        // interstitial.
        assertEquals(asList(result(1, true), result(2, true), result(3, false)), callbacks());

        activity.pause().resume();
        // Pausing and resuming the activity is expected to reach the provider as onPause plus
        // onResume, two lines in total.
        assertEquals(2, count("IronSource", "onPause") + count("IronSource", "onResume"));
    }
}
