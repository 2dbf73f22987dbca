/*
 * Stand-in for com.google.firebase.database.Query (see FirebaseDatabase): reads the in-memory
 * tree, optionally keeping only the children whose orderByChild value equals equalTo's.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderKey;
    private final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, String orderKey, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    /**
     * Only records the key, so without equalTo the children stay in key order, whereas the real
     * client sorts them by this child's value.
     */
    public Query orderByChild(String key) {
        return new Query(database, path, key, equalValue);
    }

    /**
     * Only a String value is accepted, whereas the real Query also has equalTo overloads for
     * numbers and booleans.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderKey, value);
    }

    /** Delivers one snapshot of the current data on the main thread, as the real client does. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), filter(database.read(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Object filter(Object value) {
        if (orderKey == null || equalValue == null || !(value instanceof Map)) {
            return value;
        }
        Map<String, Object> kept = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (child.getValue() instanceof Map) {
                Object field = ((Map<String, Object>) child.getValue()).get(orderKey);
                if (field != null && String.valueOf(field).equals(String.valueOf(equalValue))) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
        }
        return kept;
    }
}
