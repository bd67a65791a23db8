// Stand-in for Firestore: one in-memory document store for the process. Writes are kept as deep
// copies; reads, write results and snapshot listeners are answered later on the main thread.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    boolean offline;

    public static FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** "/users/u/masters/device" and "users/u/masters/device" name the same document. */
    public DocumentReference document(String path) {
        // Any path is accepted here, while Firestore throws IllegalArgumentException for an odd
        // number of segments.
        return new DocumentReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /** Test hook: empties the store and forgets every snapshot listener. */
    public static void resetForTests() {
        getInstance().documents.clear();
        getInstance().listeners.clear();
        getInstance().offline = false;
    }

    /** Test hook: while offline, document reads fail as they do with no network. */
    public static void setOfflineForTests(boolean offline) {
        getInstance().offline = offline;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), copy(e.getValue()));
            }
            return (T) map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) value) list.add(copy(o));
            return (T) list;
        }
        return value;
    }
}
