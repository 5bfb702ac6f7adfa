// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The one in-process database: a JSON-like tree, loaded at first use from the JSON file named by the
 * system property {@value #JSON_PROPERTY} (empty when the property is absent or empty). All calls
 * are expected on the main thread; all callbacks are posted to the main looper.
 */
public class FirebaseDatabase {

    /** System property naming the JSON file the tree is loaded from. */
    static final String JSON_PROPERTY = "firebase.database.json";

    private static FirebaseDatabase instance;

    /** The tree in the form described in ClassMapper; replaced, never mutated, on each write. */
    private Object root;
    final List<Query.Registration> registrations = new ArrayList<>();
    private boolean used;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty(JSON_PROPERTY)));
        }
        return instance;
    }

    /** A reference to the URL's path; the scheme and host are ignored. */
    public DatabaseReference getReferenceFromUrl(String url) {
        used = true;
        String rest = url.substring(url.indexOf("://") + (url.contains("://") ? 3 : 0));
        int slash = rest.indexOf('/');
        return new DatabaseReference(this, slash < 0 ? "" : normalize(rest.substring(slash)));
    }

    /** Nothing to switch on: the tree is in memory anyway. Must come before any reference is made. */
    public void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("Calls to setPersistenceEnabled() must be made before any other usage "
                    + "of FirebaseDatabase instance.");
        }
    }

    private static Object load(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
            return ClassMapper.toTree(ClassMapper.fromJson(new JSONTokener(json).nextValue()));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read the database file " + fileName, e);
        }
    }

    /** The tree value at a path, or null. */
    Object get(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Sets each absolute path to its tree value (null removes), then refreshes the related listeners. */
    void write(Map<String, Object> writes) {
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = put(root, segments(e.getKey()), 0, e.getValue());
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            for (String written : writes.keySet()) {
                if (!registration.removed && related(registration.query.path, written)) {
                    registration.refresh();
                    break;
                }
            }
        }
    }

    void unregister(String path, Object listener) {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.query.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registration.removed = true;
                registrations.remove(registration);
            }
        }
    }

    /** Copy-on-write: the node with the value set at segments[i..]; null when nothing is left. */
    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) {
            return value;
        }
        Map<String, Object> copy = ClassMapper.newNode();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = segments.get(i);
        Object child = put(copy.get(key), segments, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** True when one path is the other or one of its ancestors. */
    private static boolean related(String a, String b) {
        return a.equals(b) || a.isEmpty() || b.isEmpty() || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The path's segments; none for the root. */
    static List<String> segments(String path) {
        return path.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(path.split("/"));
    }

    /** The path without empty segments or outer slashes: "/a//b/" is "a/b", the root is "". */
    static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(segment);
            }
        }
        return result.toString();
    }

    static String join(String parent, String child) {
        return normalize(parent + "/" + child);
    }
}
