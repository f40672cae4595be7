/*
 * Checks the exact JSON a Receipt built from receipt, signature and key turns into, including the
 * fixed platform field and the order of keys.
 */
package com.eltenix.cheat.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    @Test
    public void buildsReceiptJson() {
        assertEquals("{\"platform\":\"android\",\"receipt\":\"r1\",\"sig\":\"s1\",\"key\":\"k1\"}",
                new Receipt("r1", "s1", "k1").toJSON().toString());
    }
}
