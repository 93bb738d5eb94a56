// Stand-in for Firebase Performance's URLConnection wrapper (firebase-perf, not served): returns the connection unchanged.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
