// Stand-in for FirebaseFirestoreException: a failed Firestore operation.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
