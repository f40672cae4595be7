/*
 * Holds one map of recorded values with its creation time in milliseconds, plus a separate map of
 * extra parameters created on demand. Later values are folded in with merge, and a null merge
 * turns the stored map itself to null, which callers read as a cleared state.
 */
package com.eltenix.core.data.metrics.aggregated.a;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class a implements Serializable {
    private static final long serialVersionUID = 0L;
    private HashMap<String, Object> a;
    private long b;
    private HashMap<String, Object> c;

    public a(HashMap<String, Object> data) {
        this.a = data;
        // Set once here; merge never changes it, so an entry keeps the time of its first record.
        this.b = DeviceUtils.getCurrentUnixTimeInMillis();
        this.c = new HashMap<>();
    }

    public HashMap<String, Object> getData() {
        return a;
    }

    public HashMap<String, Object> getParameters() {
        if (c == null) {
            c = new HashMap<>();
        }
        return c;
    }

    // Copy that keeps only the "cheater" value
    public a copyCheater() {
        if (a != null) {
            HashMap<String, Object> firstData = new HashMap<>();
            if (a.get("cheater") != null) {
                firstData.put("cheater", a.get("cheater"));
            }
            return new a(firstData);
        }
        return null;
    }

    public long getTimestamp() {
        return b;
    }

    public void merge(HashMap<String, Object> newData) {
        if (newData == null) {
            a = null;
            return;
        }

        // Later keys overwrite earlier ones, e.g. {x=1} merged with {x=2, y=3} gives {x=2, y=3}.
        a.putAll(newData);
    }

    public void addParameter(String key, Object value) {
        if (c == null) {
            c = new HashMap<>();
        }
        c.put(key, value);
    }
}
