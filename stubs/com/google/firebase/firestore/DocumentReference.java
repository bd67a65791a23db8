// Stand-in for Firestore DocumentReference: get (fails while the store is offline), set (replaces
// the whole document) and snapshot listeners, each answered on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    private DocumentSnapshot snapshot() {
        Map<String, Object> data = store.documents.get(path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                data == null ? null : FirebaseFirestore.copy(data));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void tell(List<EventListener<DocumentSnapshot>> list, EventListener<DocumentSnapshot> listener, DocumentSnapshot snapshot) {
        post(() -> {
            if (list.contains(listener)) listener.onEvent(snapshot, null);
        });
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        post(() -> {
            if (store.offline) source.setException(new FirebaseFirestoreException());
            else source.setResult(snapshot());
        });
        return source.getTask();
    }

    public Task<Void> set(Map<String, Object> data) {
        store.documents.put(path, FirebaseFirestore.copy(data));
        DocumentSnapshot snapshot = snapshot();
        List<EventListener<DocumentSnapshot>> list = store.listeners.get(path);
        if (list != null) {
            for (EventListener<DocumentSnapshot> listener : list) tell(list, listener, snapshot);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Success is reported even while offline, where Firestore leaves the task pending until
        // the server acknowledges the write.
        post(() -> source.setResult(null));
        return source.getTask();
    }

    /**
     * The listener first hears the document as it is when that snapshot is delivered, holding the
     * writes made in between, then each later set.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> list = store.listeners.computeIfAbsent(path, k -> new ArrayList<>());
        list.add(listener);
        post(() -> {
            if (list.contains(listener)) listener.onEvent(snapshot(), null);
        });
        return () -> list.remove(listener);
    }
}
