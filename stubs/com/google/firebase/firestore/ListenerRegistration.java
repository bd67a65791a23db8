// Stand-in for Firestore ListenerRegistration: removes a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
