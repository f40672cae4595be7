/*
 * Exercises b only through its JSON output. One helper builds an instance from key/value pairs,
 * and another removes timestamps and swaps quotes so the expected strings stay short and stable.
 */
package com.eltenix.core.data.metrics.aggregated.a;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Pairs alternate key then value; with no pairs at all the constructor gets null rather than
     * an empty map.
     */
    private static b people(Object... pairs) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return new b(pairs.length == 0 ? null : data);
    }

    private static String json(b people) {
        // Removes every ,"timestamp":digits part and turns double quotes into single ones, so the
        // expected text does not depend on time.
        return people.toJSON().toString().replaceAll(",\"timestamp\":\\d+", "").replace('"', '\'');
    }

    @Test
    public void mergesIntoTheLastEntry() {
        b people = people("gold", 1, "xp", 5);
        assertTrue(people.addEntry(people("gold", 2)));
        assertFalse(people.addEntry(null));
        // The expected single entry holds gold 2 from the added entry and keeps xp 5 from the
        // first.
        assertEquals("{'entries':[{'data':{'gold':2,'xp':5}}]}", json(people));
    }

    @Test
    public void resetKeepsOnlyTheCheaterCopy() {
        b people = people("x", 1, "cheater", true);
        people.addEntry(people());
        people.addEntry(people("y", 2));
        // The expected output shows an entry with null data, followed by y 2 together with cheater
        // true carried over from the first entry.
        assertEquals("{'entries':[{'data':null},{'data':{'y':2,'cheater':true}}]}", json(people));
    }

    @Test
    public void toJSONMarksNullsEncodesStringsAndSetsRecordParameters() {
        b people = people();
        // The inputs contain a space, an ampersand, the marker string and a list. The expected
        // output shows keys and values form-encoded (space as +, & as %26), the marker turned into
        // JSON null, and level 3 on every entry.
        people.addEntry(people("nick name", "a&b", "gone", "[eltenix_null]", "tags", Arrays.asList("x y", 5)));
        people.addRecordParameter("level", 3);
        assertEquals("{'entries':[{'data':null,'level':3},{'data':{'nick+name':'a%26b','gone':null,'tags':['x+y',5]},'level':3}]}",
                json(people));
    }
}
