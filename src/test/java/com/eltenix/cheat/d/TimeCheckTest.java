/*
 * Runs TimeVerifier against a local test server whose clock can be shifted. It checks the status
 * reported for a server clock that is behind, ahead or equal, for a saved time in the future, and
 * for no server at all. setUp starts the server and initialises SDKClient, and tearDown stops the
 * server.
 */
package com.eltenix.cheat.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.server.ElteNixServer;
import com.sellerio.analytics.eltenix.UElteNixTest;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeCheckTest {
    private ElteNixServer server;

    @Before
    public void setUp() throws Exception {
        server = UElteNixTest.startServer();
        SDKClient.getInstance().init(RuntimeEnvironment.getApplication(), "a", "s");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call shifts the server clock and clears the TimeVerifier singleton, so no earlier
     * result carries over. It then idles the main looper so the callback has filled the array
     * before the status is returned.
     */
    private TimeStatus verify(long offset) throws Exception {
        server.setClockOffset(offset);
        UElteNixTest.reset(TimeVerifier.class, "instance", null);
        TimeStatus[] result = new TimeStatus[1];
        TimeVerifier.getInstance().verify(status -> result[0] = status);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void comparesWithServerAndSavedTime() throws Exception {
        assertEquals(TimeStatus.Valid, verify(0));
        // The test expects a server offset of -7,200,000 ms (two hours) to give Forward and
        // +7,200,000 ms to give Rewind.
        assertEquals(TimeStatus.Forward, verify(-7_200_000));
        assertEquals(TimeStatus.Rewind, verify(7_200_000));
        // A time two hours ahead of now is written to the app file "timed"; the test then expects
        // Rewind even with the server clock in step, so that saved time is checked too.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("timed", 0)) {
            out.write(String.valueOf(System.currentTimeMillis() + 7_200_000).getBytes());
        }
        assertEquals(TimeStatus.Rewind, verify(0));
    }

    @Test
    public void offlineFallsBackToDeviceClock() throws Exception {
        // With the server stopped, Valid is expected, so the device clock is accepted when no
        // server answers.
        server.stop();
        assertEquals(TimeStatus.Valid, verify(0));
    }
}
