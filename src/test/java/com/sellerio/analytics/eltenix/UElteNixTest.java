/*
 * Tests UElteNix parcels against a local ElteNixServer that records every report. It checks push
 * registration in either order, the change of user id, entries kept before Initialize and sent in
 * one report, and the handling of bad input. setUp points the SDK at the server, clears the static
 * flags of UElteNix, ElteNix and TimeVerifier, and creates the activity with push key p1 so
 * push_opened has something to report. reset and startServer are public because TimeCheckTest uses
 * them too.
 */
package com.sellerio.analytics.eltenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eltenix.core.ElteNix;
import com.eltenix.server.ElteNixServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UElteNixTest {
    /**
     * Parcels are written with single quotes, and p swaps them for double quotes, so no value may
     * contain a quote.
     */
    private static final String INIT = "{'methodName':'Initialize','arguments':{'appId':'app1','appSecret':'s3'}}";
    private static final String USER = "{'methodName':'InitialUserData','arguments':{'userId':'u1','newUserId':'u2','level':7}}";
    private static final String GOLD = "{'methodName':'SetUserData','arguments':{'key':'gold','type':1,'value':10}}";
    private ElteNixServer server;

    /**
     * Sets static fields by name from alternating name/value pairs; reflection reaches private
     * fields, and the null receiver restricts it to static ones.
     */
    public static void reset(Class<?> type, Object... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            Field field = type.getDeclaredField((String) pairs[i]);
            field.setAccessible(true);
            field.set(null, pairs[i + 1]);
        }
    }

    public static ElteNixServer startServer() throws Exception {
        ElteNixServer server = ElteNixServer.start();
        System.setProperty("eltenix.server", server.getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        // AsyncTask work runs inline on the calling thread, so requests reach the server before
        // sent idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        reset(UElteNix.class, "initStatus", 0, "pushInitFinished", false, "userDataPresent", false);
        reset(ElteNix.class, "initialized", false, "reportPosted", false, "currentLevel", 0);
        reset(com.eltenix.cheat.d.TimeVerifier.class, "instance", null);
        ElteNix.setTrackingAvailability(false);
        ElteNix.setTrackingAvailability(true);
        // The p1 extra is what the push_opened report is later expected to carry.
        Robolectric.buildActivity(CustomUnityPlayerActivity.class, new Intent().putExtra("_k", "p1")).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void p(String parcel) throws JSONException {
        UElteNix.processParcel(parcel.replace('\'', '"'));
    }

    /**
     * First idles the main looper so queued work is done, then keeps the reports whose query
     * contains "f":" followed by the name; an empty name matches every report.
     */
    private List<JSONObject> sent(String function) {
        shadowOf(Looper.getMainLooper()).idle();
        return server.getReports().stream().filter(r -> r.optString("query").contains("\"f\":\"" + function)).toList();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("UElteNix").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static String metrics(JSONObject report) {
        return report.optString("metrics").replaceAll(",\"timestamp\":\\d+", "").replace('"', '\'');
    }

    @Test
    public void initializeThenUserDataRegistersPushOnceAndSetsUser() throws Exception {
        p(INIT);
        // Initialize alone is expected to register nothing. Registration is expected only once
        // InitialUserData has also arrived, and only once for the two USER parcels.
        assertTrue(sent("register_push").isEmpty());
        p(USER);
        p(USER);
        List<JSONObject> registered = sent("register_push");
        assertEquals(1, registered.size());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registered.get(0).getString("token"));
        assertEquals("p1", sent("push_opened").get(0).getJSONObject("push").getString("_k"));
        JSONObject report = sent("report").get(0);
        assertEquals("u2", report.getString("uid"));
        assertEquals(7, report.getInt("level"));
        // Switching from u1 to u2 is expected as an old/new entry at level 0, while the report
        // itself carries uid u2 and level 7.
        assertTrue(metrics(report).contains("{'data':{'old':'u1','new':'u2'},'level':0}"));
    }

    @Test
    public void userDataThenInitializeRegistersPushOnce() throws Exception {
        p(USER);
        // The reversed order is still expected to register exactly once.
        p(INIT);
        assertEquals(1, sent("register_push").size());
    }

    @Test
    public void failedInitializeIsNotTriedAgain() throws Exception {
        // An Initialize without appSecret is expected to fail and log. Because the failure is not
        // retried, the full INIT and USER that follow are expected to send nothing at all.
        p("{'methodName':'Initialize','arguments':{'appId':'app1'}}");
        assertTrue(logged("Can't init ElteNix"));
        p(INIT);
        p(USER);
        sent("");
        assertTrue(server.getReports().isEmpty());
    }

    @Test
    public void entriesKeptBeforeInitializeGoInOneReport() throws Exception {
        p("{'methodName':'CustomEvent','arguments':{'event':'e1'}}");
        p("{'methodName':'CustomEvent','arguments':{'event':'e2'},'data':{'list':[{'key':'a','type':1,'value':5},{'key':'b','type':2,'value':'x'}]}}");
        p(GOLD);
        p("{'methodName':'SetUserData','arguments':{'key':'name','type':2,'value':'Ann'}}");
        p("{'methodName':'Tutorial','arguments':{'step':3}}");
        p("{'methodName':'LevelUp','arguments':{'level':4}}");
        p("{'methodName':'RealPayment','arguments':{'transaction':'t1','price':0.99,'productId':'p','currency':'USD'}}");
        p("{'methodName':'InAppPurchase','arguments':{'id':'s','type':'g','amount':2,'price':50,'currency':'gold'}}");
        assertTrue(sent("report").isEmpty());
        p(INIT);
        List<JSONObject> reports = sent("report");
        assertEquals(1, reports.size());
        // Everything sent before Initialize is expected in this one report. Entries after LevelUp
        // 4 carry level 4, productId appears as product, and both SetUserData values end up in a
        // single pl entry.
        assertEquals("{'ce':{'entries':[{'data':{'name':'e1'},'level':0},{'data':{'name':'e2','params':{'a':5,'b':'x'}},'level':0}]},"
                + "'tc':{'entries':[{'data':{'step':3},'level':0}]},'lu':{'entries':[{'data':{'level':4},'level':4}]},"
                + "'rp':{'entries':[{'data':{'transaction':'t1','price':0.99,'product':'p','currency':'USD'},'level':4}]},"
                + "'ip':{'entries':[{'data':{'id':'s','type':'g','amount':2,'price':50,'currency':'gold'},'level':4}]},"
                + "'pl':{'entries':[{'data':{'gold':10,'name':'Ann'},'level':4}]}}", metrics(reports.get(0)));
    }

    @Test
    public void badFieldsAndUnknownMethodsAreLoggedOrThrown() throws Exception {
        p(INIT);
        p("{'methodName':'Nope'}");
        assertTrue(logged("method: Nope"));
        p("{'methodName':'CustomEvent','arguments':{'event':'e1'},'data':{'list':[{'key':'a','type':1}]}}");
        assertTrue(logged("customEvent error"));
        p("{'methodName':'SetUserData','arguments':{'key':'gold','type':1}}");
        assertTrue(logged("ElteNix::setUserData"));
        // An InAppPurchase without amount is expected to throw JSONException out of processParcel
        // instead of being logged.
        assertThrows(JSONException.class, () -> p("{'methodName':'InAppPurchase','arguments':{'id':'s','type':'g','price':5,'currency':'c','event':'e'}}"));
        // None of the faulty parcels is expected to produce a report.
        assertTrue(sent("report").isEmpty());
    }

    @Test
    public void trackingOffKeepsAndSendsNothing() throws Exception {
        p(INIT);
        // With tracking off, GOLD and USER are expected to be dropped rather than kept, since
        // turning tracking back on sends nothing.
        ElteNix.setTrackingAvailability(false);
        p(GOLD);
        p(USER);
        ElteNix.setTrackingAvailability(true);
        sent("");
        assertTrue(server.getReports().isEmpty());
    }
}
