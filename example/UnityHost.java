/*
 * Replays a scripted session of the plug-in inside a Robolectric test, against a local ElteNix
 * test server whose address goes into the "eltenix.server" property. It builds the Unity activity
 * and the messaging service, then sends each script line either to the messaging service or to a
 * static method found by reflection. After every step, settle drains the main looper and the
 * single background thread that AsyncTask work is routed to. The pending list links the AsyncTask
 * executor override to settle, so the override must be in place before any task is executed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.server.ElteNixServer;
import com.google.firebase.messaging.RemoteMessage;
import com.sellerio.analytics.eltenix.UDTDMessagingService;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: does what Android and Unity would do with this plug-in, under Robolectric. It plays
 * the file named by -Dparcels (default example/parcels.txt), one line at a time:
 * "Class.method [argument]" calls that static method as AndroidJavaClass.CallStatic does,
 * "push {json}" delivers an FCM data message, "token T" a new FCM token.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * One thread, so AsyncTask bodies run one at a time in the order they were submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so settle can iterate while callbacks run by idle add more futures; futures
     * added during a pass are handled by the next pass of the do-while loop.
     */
    private final List<Future<?>> pending = new CopyOnWriteArrayList<>();

    @Test
    public void play() throws Exception {
        // Android log output goes to standard out next to the "> " and "< " script lines.
        ShadowLog.stream = System.out;
        // RequestTask checks this permission before every send; without the grant every request
        // would come back as status 0 with an empty body.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        // Each AsyncTask body goes to the background thread, and its Future is recorded so settle
        // can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(task -> pending.add(background.submit(task)));
        ElteNixServer server = ElteNixServer.start();
        // Set before the activity is built, because ServerAddress reads the property again on
        // every request.
        System.setProperty("eltenix.server", server.getUrl());

        ActivityController<CustomUnityPlayerActivity> activity =
                Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        UDTDMessagingService messaging = Robolectric.buildService(UDTDMessagingService.class).create().get();
        // Lets the work started while the activity and service are set up, including any requests,
        // finish before the first script line.
        settle();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("parcels", "example/parcels.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line is split at the first space: "push {"a":"1"}" gives command "push" and
            // argument "{"a":"1"}", while "pkg.Cls.run" gives argument null.
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? null : line.substring(space + 1);
            if (command.equals("push")) {
                Map<String, String> data = new HashMap<>();
                // Each top-level key is copied with getString into the flat string map that
                // RemoteMessage carries.
                JSONObject json = new JSONObject(argument);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.getString(key));
                }
                messaging.onMessageReceived(new RemoteMessage(data));
            } else if (command.equals("token")) {
                messaging.onNewToken(argument);
            } else {
                callStatic(command, argument);
            }
            // Every line waits for its requests and their callbacks, so the output of one line
            // never mixes with the next.
            settle();
        }

        // The lifecycle ends after the script, and settle runs again so reports posted during
        // pause, stop and destroy reach the server before it stops.
        activity.pause().stop().destroy();
        settle();
        server.stop();
        background.shutdown();
    }

    /**
     * "com.x.Cls.run hello" is split at the last dot into class "com.x.Cls" and method "run",
     * looked up as run(String) because an argument is present; only public methods are found, and
     * a command with no dot makes substring throw and ends the run.
     */
    private static void callStatic(String command, String argument) throws Exception {
        int dot = command.lastIndexOf('.');
        Class<?> type = Class.forName(command.substring(0, dot));
        Method method = argument == null
                ? type.getMethod(command.substring(dot + 1))
                : type.getMethod(command.substring(dot + 1), String.class);
        try {
            // The null receiver means only static methods can be called this way.
            Object result = argument == null ? method.invoke(null) : method.invoke(null, argument);
            System.out.println("< " + result);
        } catch (InvocationTargetException e) {
            // An exception thrown by the called method is printed and the script goes on; lookup
            // failures before the try still propagate.
            System.out.println("< threw " + e.getCause());
        }
    }

    /** Runs the main looper and the background tasks until neither has work left. */
    private void settle() throws Exception {
        Looper main = Looper.getMainLooper();
        // The first idle runs queued main-looper messages, which may start AsyncTasks. Waiting on
        // their futures finishes the background work, and the second idle runs the onPostExecute
        // callbacks they posted back. The loop repeats while those callbacks queued new tasks.
        do {
            shadowOf(main).idle();
            for (Future<?> task : pending) {
                // get rethrows a failure inside a task as ExecutionException, which ends the run.
                task.get();
                pending.remove(task);
            }
            shadowOf(main).idle();
        } while (!pending.isEmpty());
    }
}
