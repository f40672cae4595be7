/*
 * Aggregates records for the "People" metric (code "pl") as a list of entries, each an a holding a
 * data map and timestamp. addEntry folds each entry of another b into this list: data normally
 * merges into the last entry, a null-data entry replaces the list with itself plus a copy of the
 * old last entry's "cheater" value, and data after a trailing null-data entry is appended. toJSON
 * writes every entry as data, timestamp and parameters under "entries".
 */
package com.eltenix.core.data.metrics.aggregated.a;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.k.UrlEncoding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b extends AggregatedMetric<b> {

    private static final long serialVersionUID = -4869811977748671496L;
    /**
     * Never empty: the constructor adds one entry and addEntry clears only right before adding, so
     * get(size() - 1) stays in range.
     */
    private CopyOnWriteArrayList<a> c;

    public b(HashMap<String, Object> data) {
        super("People", "pl");
        this.c = new CopyOnWriteArrayList<>();
        this.c.add(new a(data));
    }

    @Override
    public boolean addEntry(b record) {
        if (record != null) {
            // Incoming entries are added by reference, not copied, so later changes to them show
            // in this list.
            for (a newLast : record.c) {

                a last = this.c.get(this.c.size() - 1);

                if (newLast.getData() == null) { // null on input so remove all and put null
                    a firstData = null;
                    // Only the last entry's copy survives the loop; it is null when that entry's
                    // data is null, and an empty map when it has no "cheater" key.
                    for (a first : c) {
                        firstData = first.copyCheater();
                    }
                    c.clear();
                    // Example: [{cheater=1, x=2}] plus a null-data record becomes [null,
                    // {cheater=1}]; a following {y=3} then merges into the copy, giving
                    // {cheater=1, y=3}.
                    c.add(newLast);
                    if (firstData != null) {
                        c.add(firstData);
                    }
                } else if (last.getData() == null) { // last is null add new
                    // Data after a trailing null-data entry starts a new entry instead of merging
                    // into null.
                    c.add(newLast);
                } else { // Merge
                    last.merge(newLast.getData());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // The same key and value go onto every current entry; entries added later do not get them.
        for (a entry : c) {
            entry.addParameter(key, value);
        }
    }

    @Override
    public int size() {
        return this.c.size();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray array = new JSONArray();

            for (a entry : this.c) {
                JSONObject metricEntry = new JSONObject();

                if (entry.getData() == null) {
                    metricEntry.put("data", JSONObject.NULL);
                } else {
                    HashMap<String, Object> data = entry.getData();

                    HashMap<String, Object> metricData = new HashMap<>();
                    for (Map.Entry<String, Object> e : data.entrySet()) {
                        // Keys, string values and strings inside collections pass through
                        // UrlEncoding.encode with "UTF-8"; other values are kept as
                        // they are.
                        String key = UrlEncoding.encode(e.getKey(), "UTF-8");

                        // The "[eltenix_null]" marker becomes JSON null.
                        if (e.getValue().equals("[eltenix_null]")) {
                            metricData.put(key, JSONObject.NULL);
                        } else {
                            Object object = e.getValue();
                            if (object instanceof String) {
                                metricData.put(key, UrlEncoding.encode(((String) object), "UTF-8"));
                            } else if (object instanceof Collection) {
                                ArrayList<Object> list = new ArrayList<>();
                                Collection<Object> col = (Collection<Object>) object;
                                for (Object obj : col) {
                                    if (obj instanceof String)
                                        list.add(UrlEncoding.encode(((String) obj), "UTF-8"));
                                    else {
                                        list.add(obj);
                                    }
                                }
                                metricData.put(key, list);
                            } else {
                                metricData.put(key, object);
                            }
                        }
                    }
                    metricEntry.put("data", new JSONObject(metricData));
                }

                // The timestamp is the entry's creation time; the parameter map then goes to
                // putDataProperties with the same JSON object.
                metricEntry.put("timestamp", entry.getTimestamp());
                putDataProperties(metricEntry, entry.getParameters());
                array.put(metricEntry);
            }

            result.put("entries", array);
        } catch (JSONException e) {
            // Because "entries" is put last, a JSON error leaves result empty.
            e.printStackTrace();
        }
        return result;
    }
}
