/*
 * Checks that AnrCheck keeps a single thread, named "ANR:" plus the latest message and left in
 * WAITING. It also checks that the thread is renamed only when the message changes to a new
 * non-null value.
 */
package com.sellerio.anrcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;

public class AnrCheckTest {
    @Test
    public void oneParkedThreadCarriesTheLatestMessage() throws Exception {
        Field message = AnrCheck.class.getDeclaredField("message");
        Field thread = AnrCheck.class.getDeclaredField("thread");
        message.setAccessible(true);
        thread.setAccessible(true);
        // The static fields are cleared by reflection so that a thread parked by another test is
        // not picked up as this one.
        message.set(null, null);
        thread.set(null, null);

        AnrCheck.setMessage(null);
        assertNull(thread.get(null));

        AnrCheck.setMessage("first");
        Thread parked = (Thread) thread.get(null);
        assertEquals("ANR:first", parked.getName());
        // Polls up to 200 times at 10 ms each, about 2 s, for the new thread to reach its wait.
        for (int i = 0; i < 200 && parked.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, parked.getState());

        AnrCheck.setMessage("second");
        assertSame(parked, thread.get(null));
        assertEquals("ANR:second", parked.getName());

        // An outside rename shows whether later calls rename the thread. Repeating "second" and
        // then passing null both leave the name alone, and the same thread is kept throughout.
        parked.setName("renamed elsewhere");
        AnrCheck.setMessage("second");
        AnrCheck.setMessage(null);
        assertEquals("renamed elsewhere", parked.getName());
        assertSame(parked, thread.get(null));
    }
}
