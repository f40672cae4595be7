/*
 * Base for metrics that merge records of their own type, given as the self-bound T, and serialize
 * as JSON under their code. Subclasses hold the entries and record parameters, and
 * putDataProperties helps them write those parameters. ElteNix uses addEntry, addRecordParameter,
 * getCode and toJSON when it builds a report.
 */
package com.eltenix.core.data.metrics.aggregated;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metric that collects entries until a report sends it. The name is for people, the code is
 * the key under which a report carries it.
 */
public abstract class AggregatedMetric<T extends AggregatedMetric<T>> implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized metrics readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String code;

    protected AggregatedMetric(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Adds the record's entries to this metric; false when there was nothing to add.
     */
    public abstract boolean addEntry(T record);

    public abstract void addRecordParameter(String key, Object value);

    public abstract int size();

    public abstract JSONObject toJSON();

    /**
     * Puts each record parameter next to "data" in the entry's JSON.
     */
    protected void putDataProperties(JSONObject entry, HashMap<String, Object> properties) throws JSONException {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            // wrap turns maps, collections and arrays into JSON types, and a null result makes put
            // drop that key.
            entry.put(e.getKey(), JSONObject.wrap(e.getValue()));
        }
    }
}
