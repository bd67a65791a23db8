// Stand-in for Firestore SnapshotMetadata: the in-memory store has no local cache, so every
// snapshot is the store's own state.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean isFromCache() {
        return false;
    }
}
