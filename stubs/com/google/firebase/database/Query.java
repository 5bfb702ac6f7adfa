// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An immutable view of the children at a path: ordered by key (default, orderByKey, orderByPriority,
 * as no priorities are stored) or by a child's value, filtered by startAt, cut by limitToFirst.
 */
public class Query {

    /** Key order: keys that are 32-bit integers first, numerically, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    final FirebaseDatabase db;
    final String path;
    /** Child path to order by, or null for key order. */
    private final String orderChild;
    /** Inclusive lower bound on the ordered value, or null for none. */
    private final String start;
    /** Maximum number of children, or 0 for no limit. */
    private final int limit;

    Query(FirebaseDatabase db, String path, String orderChild, String start, int limit) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.limit = limit;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public Query orderByKey() {
        return new Query(db, path, null, start, limit);
    }

    public Query orderByChild(String path) {
        return new Query(db, this.path, FirebaseDatabase.normalize(path), start, limit);
    }

    /** Orders as orderByKey: this replacement stores no priorities. */
    public Query orderByPriority() {
        return orderByKey();
    }

    public Query startAt(String value) {
        return new Query(db, path, orderChild, value, limit);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        return new Query(db, path, orderChild, start, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(getRef(), result())));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(new Registration(this, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(new Registration(this, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(path, listener);
    }

    private void register(Registration registration) {
        db.registrations.add(registration);
        Object now = result();
        registration.deliver(null, now, true);
        registration.last = now;
    }

    /** The current result: a LinkedHashMap of the children in query order, a leaf value, or null. */
    @SuppressWarnings("unchecked")
    Object result() {
        Object node = db.get(path);
        if (!(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderChild != null) {
            Collections.sort(children, (a, b) -> {
                int c = compareValues(childValue(a.getValue()), childValue(b.getValue()));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit > 0 && result.size() >= limit) {
                break;
            }
            if (start == null || (orderChild == null ? KEY_ORDER.compare(child.getKey(), start)
                    : compareValues(childValue(child.getValue()), start)) >= 0) {
                result.put(child.getKey(), child.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** The value at orderChild below the given child, or null. */
    private Object childValue(Object node) {
        for (String segment : FirebaseDatabase.segments(orderChild)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Value order: null, false, true, numbers ascending, strings, then maps (all equal). */
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11 || !(Character.isDigit(key.charAt(0)) || key.charAt(0) == '-')) {
            return null;
        }
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One listener added to one query; remembers the result the listener last saw. */
    static final class Registration {

        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        boolean removed;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Recomputes the result after a write and posts the events for what changed. */
        void refresh() {
            Object now = query.result();
            deliver(last, now, false);
            last = now;
        }

        private void deliver(Object before, Object now, boolean initial) {
            if (valueListener != null) {
                if (initial || !Objects.equals(before, now)) {
                    DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                    post(() -> valueListener.onDataChange(snapshot));
                }
            } else {
                deliverChildren(children(before), children(now));
            }
        }

        /**
         * Posts child events turning the old children into the new ones. Applied in order, each
         * previousChildName is right for a list kept by a listener that applies the earlier events.
         */
        private void deliverChildren(Map<String, Object> before, Map<String, Object> after) {
            List<String> current = new ArrayList<>();
            Set<String> changed = new HashSet<>();
            for (Map.Entry<String, Object> child : before.entrySet()) {
                String key = child.getKey();
                if (!after.containsKey(key)) {
                    DataSnapshot snapshot = snapshot(key, child.getValue());
                    post(() -> childListener.onChildRemoved(snapshot));
                    continue;
                }
                current.add(key);
                if (!Objects.equals(child.getValue(), after.get(key))) {
                    changed.add(key);
                }
            }
            // Children neither added nor changed keep their relative order; the others are placed
            // in turn right after their new previous child.
            String previous = null;
            for (Map.Entry<String, Object> child : after.entrySet()) {
                String key = child.getKey();
                String previousKey = previous;
                DataSnapshot snapshot = snapshot(key, child.getValue());
                previous = key;
                if (!before.containsKey(key)) {
                    current.add(previousKey == null ? 0 : current.indexOf(previousKey) + 1, key);
                    post(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (changed.remove(key)) {
                    if (!Objects.equals(placedBefore(current, key, changed), previousKey)) {
                        current.remove(key);
                        current.add(previousKey == null ? 0 : current.indexOf(previousKey) + 1, key);
                        post(() -> childListener.onChildMoved(snapshot, previousKey));
                    }
                    post(() -> childListener.onChildChanged(snapshot, previousKey));
                }
            }
        }

        /** The key before the given one in the list, skipping changed children not yet placed. */
        private static String placedBefore(List<String> keys, String key, Set<String> unplaced) {
            for (int i = keys.indexOf(key) - 1; i >= 0; i--) {
                if (!unplaced.contains(keys.get(i))) {
                    return keys.get(i);
                }
            }
            return null;
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(new DatabaseReference(query.db, FirebaseDatabase.join(query.path, key)), value);
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object result) {
            return result instanceof Map ? (Map<String, Object>) result : Collections.<String, Object>emptyMap();
        }

        /** Posts an event to the main looper, dropped if the listener is removed before it runs. */
        private void post(Runnable event) {
            FirebaseDatabase.post(() -> {
                if (!removed) {
                    event.run();
                }
            });
        }
    }
}
