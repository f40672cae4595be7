/*
 * Public facade of the analytics SDK. Tracking calls such as levelUp or realPayment become
 * timestamped entries in the events map keyed by a short code, and Player user data builds up in
 * one b metric. Each keep or putPeople calls postReport, which after init queues one sendPending
 * on the main looper. sendPending turns the pending data into a "metrics" object, clears the
 * stores and hands it to report, which builds a signed POST and starts a RequestTask from the main
 * thread. Shared state is changed under the class lock, and reportPosted keeps at most one send
 * queued.
 */
package com.eltenix.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltenix.cheat.c.RequestTask;
import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.d.TimeVerifier;
import com.eltenix.core.data.metrics.aggregated.a.b;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.ServerAddress;
import com.eltenix.core.network.HttpMethod;
import com.eltenix.core.network.Request;
import com.eltenix.core.utils.DeviceUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. Each event is kept as an entry under its own code and user data goes
 * into one People metric. Once init has run, what is pending goes to the server after the current
 * main-loop turn as one signed report. With tracking off nothing is kept or sent.
 */
public class ElteNix {
    private static final String TAG = "ElteNix";
    /**
     * Codes are iterated in the order they were first used when the report is built.
     */
    private static final Map<String, JSONArray> events = new LinkedHashMap<>();
    private static final Player activePlayer = new Player();
    /**
     * Null until the first user data arrives; later data is merged into it with addEntry.
     */
    private static b people;
    private static boolean trackingAvailable = true;
    private static boolean initialized;
    /**
     * True from the moment a send is posted until sendPending starts, so many calls in one
     * main-loop turn queue a single send.
     */
    private static boolean reportPosted;
    private static String userId;
    /**
     * Stamped on every entry and sent again in the body of each report.
     */
    private static int currentLevel;

    /**
     * The player whose data goes into the People metric; data set before a report merges.
     */
    public static class Player {
        public void setUserData(String key, int value) {
            putPeople(key, value);
        }

        /**
         * A null value is kept as the "[eltenix_null]" marker, which the report sends as null.
         */
        public void setUserData(String key, String value) {
            putPeople(key, value == null ? "[eltenix_null]" : value);
        }
    }

    /**
     * Throws for an empty app key or secret. Entries kept before init are sent now. Starts the
     * time check; a status other than Valid marks the player as a cheater.
     */
    public static void init(Activity activity, String appKey, String appSecret) {
        // The check comes before anything is stored, so a rejected init leaves initialized false
        // and the entries kept so far still pending.
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("ElteNix needs an app key and an app secret");
        }
        SDKClient.getInstance().init(activity, appKey, appSecret);
        // Set under the class lock, like keep and putPeople, so postReport sees initialized and
        // the stores in one consistent state; entries kept before init are posted here.
        synchronized (ElteNix.class) {
            initialized = true;
            postReport();
        }
        TimeVerifier.getInstance().verify(status -> {
            Log.i(TAG, "Time check: " + status);
            if (status != TimeStatus.Valid) {
                // putPeople posts its own report, so the cheater flag goes to the server in the
                // next main-loop turn after the status arrives.
                putPeople("cheater", true);
            }
        });
    }

    /**
     * Turning tracking off drops everything pending.
     */
    public static synchronized void setTrackingAvailability(boolean available) {
        // Turning tracking back on does not restore what was dropped.
        trackingAvailable = available;
        if (!available) {
            events.clear();
            people = null;
        }
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void replaceUserId(String oldUserId, String newUserId) {
        userId = newUserId;
        // Keeps an "ru" entry with both ids; the old id is recorded as given and not compared with
        // the current one.
        keep("ru", "old", oldUserId, "new", newUserId);
    }

    public static synchronized void setCurrentLevel(int level) {
        currentLevel = level;
    }

    public static void customEvent(String name, CustomEventParams params) {
        // A null params value makes keep's data.put drop the key, so the entry's data holds only
        // "name".
        keep("ce", "name", name, "params", params == null ? null : params.toJSON());
    }

    public static synchronized void levelUp(int level) {
        // The level is set before keep, so the "lu" entry carries the new level: levelUp(3) stores
        // {"data":{"level":3},"timestamp":…,"level":3}.
        currentLevel = level;
        keep("lu", "level", level);
    }

    public static void tutorialCompleted(int step) {
        keep("tc", "step", step);
    }

    public static void realPayment(String transactionId, float price, String productId, String currency) {
        keep("rp", "transaction", transactionId, "price", price, "product", productId, "currency", currency);
    }

    public static void inAppPurchase(String id, String type, int amount, int price, String currency) {
        keep("ip", "id", id, "type", type, "amount", amount, "price", price, "currency", currency);
    }

    public static Player getActivePlayer() {
        return activePlayer;
    }

    /**
     * Adds one entry {data, timestamp in ms, level} under the code; pairs are key, value, ...
     */
    private static synchronized void keep(String code, Object... pairs) {
        // keep is synchronized, so its tracking check and the event store change together under
        // the class lock.
        if (!trackingAvailable) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            // Pairs are read two at a time: keep("tc", "step", 2) gives data {"step":2}.
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
            JSONArray entries = events.get(code);
            if (entries == null) {
                // The array for a code is created on first use and reused for every later entry
                // with that code.
                events.put(code, entries = new JSONArray());
            }
            entries.put(new JSONObject().put("data", data)
                    .put("timestamp", DeviceUtils.getCurrentUnixTimeInMillis()).put("level", currentLevel));
            postReport();
        } catch (JSONException e) {
            Log.e(TAG, "Can't keep " + code, e);
        }
    }

    private static synchronized void putPeople(String key, Object value) {
        if (!trackingAvailable) {
            return;
        }
        // Each call wraps one key in a new b, and b.addEntry merges it into the metric already
        // pending.
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        if (people == null) {
            people = new b(data);
        } else {
            people.addEntry(new b(data));
        }
        postReport();
    }

    /**
     * After init, posts one send of everything pending to the main loop; entries kept before it
     * runs go into the same report.
     */
    private static void postReport() {
        // postReport has no lock of its own; every caller already holds the class lock.
        if (!initialized || reportPosted || (events.isEmpty() && people == null)) {
            return;
        }
        reportPosted = true;
        // The send runs in a later main-loop turn, so entries kept before then join the same
        // report.
        new Handler(Looper.getMainLooper()).post(ElteNix::sendPending);
    }

    private static synchronized void sendPending() {
        // Reset first, so data kept from here on schedules a new report.
        reportPosted = false;
        if (events.isEmpty() && people == null) {
            return;
        }
        try {
            JSONObject metrics = new JSONObject();
            for (Map.Entry<String, JSONArray> e : events.entrySet()) {
                metrics.put(e.getKey(), new JSONObject().put("entries", e.getValue()));
            }
            if (people != null) {
                // The level is added when the report is built, so the People metric carries the
                // level current at send time.
                people.addRecordParameter("level", currentLevel);
                metrics.put(people.getCode(), people.toJSON());
            }
            // The stores are cleared only after the metrics object is built, so a JSONException
            // above leaves all data pending for the next report.
            events.clear();
            people = null;
            // After levelUp(3) the body is {"metrics":{"lu":{"entries":[…]}}} before report adds
            // "key", "uid" and "level".
            report("report", new JSONObject().put("metrics", metrics));
        } catch (JSONException e) {
            Log.e(TAG, "Can't build the report", e);
        }
    }

    /**
     * Sends one signed POST with the function name as parameter "f"; the body is the data plus the
     * app key, user id and level. Does nothing before init or with tracking off.
     */
    public static synchronized void report(String function, JSONObject data) {
        if (!initialized || !trackingAvailable) {
            return;
        }
        try {
            String key = SDKClient.getInstance().getApplicationKey();
            // The caller's JSONObject is changed in place; a null userId makes put drop "uid", so
            // the body has no user id.
            data.put("key", key).put("uid", userId).put("level", currentLevel);
            final Request request = new Request(ServerAddress.getUrl());
            request.addParameter("f", function);
            request.addParameter("id", key);
            request.setNeedSigned(true);
            request.setHttpMethod(HttpMethod.POST);
            request.setPostData(data.toString());
            Log.d(TAG, "Sending " + function + " " + request.getPostData());
            // Posting to the main looper means AsyncTask.execute runs on the main thread even when
            // report is called from another thread.
            new Handler(Looper.getMainLooper()).post(() -> new RequestTask(response -> {
                // A failed send has status 0, and 0 / 100 is 0, so it is logged the same way as an
                // HTTP error; any 2xx status passes.
                if (response.getStatus() / 100 != 2) {
                    Log.e(TAG, function + " failed, status " + response.getStatus());
                }
            }).execute(request));
        } catch (JSONException e) {
            Log.e(TAG, "Can't send " + function, e);
        }
    }
}
