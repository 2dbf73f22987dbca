/*
 * Stand-in for com.google.firebase.database.DatabaseReference (see FirebaseDatabase): a path into
 * the in-memory tree.
 */
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static final String KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new unique key: 8 characters of time, then 12 random ones, so keys sort in
     * the order they were made.
     */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        long now = System.currentTimeMillis();
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = KEY_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        key.append(time);
        // Each of these characters is drawn fresh, so two keys made in the same millisecond can
        // sort in either order, whereas the real client increments the previous random part to
        // keep them in order.
        for (int i = 0; i < 12; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(64)));
        }
        return child(key.toString());
    }

    public String getKey() {
        return key();
    }

    /** Stores a map (copied, its values as they are) or a plain value at this path. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        if (value instanceof Map) {
            value = new TreeMap<String, Object>((Map<String, Object>) value);
        }
        // Returns nothing and notifies no listener, whereas the real setValue returns a Task and
        // notifies the listeners on the path.
        database.write(path, value);
    }
}
