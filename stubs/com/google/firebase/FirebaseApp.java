/*
 * Stand-in for Firebase's FirebaseApp, which no reachable registry serves (see README.md). It
 * holds only what Application calls: initializeApp, which keeps one app for the process.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
