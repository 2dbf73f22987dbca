/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which is not
 * served here. It keeps the database tree in memory, seeded from the JSON file that the system
 * property "firebase.database.file" names (default stubs/database.json). Writes stay in memory.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole tree: maps of String to map, String, Long, Double or Boolean. */
    final Map<String, Object> root;

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.database.file", "stubs/database.json");
            try {
                String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
                instance = new FirebaseDatabase(toMap(new JSONObject(json)));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read database file " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Children are kept in key order, as the real database returns them. */
    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new TreeMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            // The real database stores arrays as maps keyed "0", "1", ...
            JSONArray array = (JSONArray) value;
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), toValue(array.get(i)));
            }
            return map;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        // A JSON null arrives as JSONObject.NULL and is kept as a value, whereas the real database
        // stores no nulls.
        return value;
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        // An empty path, meaning a write at the root, makes path.get(-1) throw
        // IndexOutOfBoundsException, whereas the real client replaces the whole tree.
        String last = path.get(path.size() - 1);
        if (value == null) {
            // Removing the last child leaves an empty map in its parent, whereas the real database
            // drops empty nodes.
            node.remove(last);
        } else {
            node.put(last, value);
        }
    }
}
