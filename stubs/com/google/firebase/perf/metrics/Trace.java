// Stand-in for Firebase Performance's Trace (firebase-perf, not served): records start and stop times only.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public final class Trace {
    public final String name;
    public long startMillis;
    public long stopMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopMillis = SystemClock.elapsedRealtime();
    }
}
