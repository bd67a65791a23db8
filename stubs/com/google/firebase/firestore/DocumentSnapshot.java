// Stand-in for Firestore DocumentSnapshot: a copy of one document's data (null when missing).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
