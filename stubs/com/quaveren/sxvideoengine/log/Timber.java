// Stands for the copy of Jake Wharton's Timber shaded into the SX video engine: logs to android.util.Log.
package com.quaveren.sxvideoengine.log;

import android.util.Log;

public final class Timber {
    private static final String TAG = "SXVideoEngine";

    public static final Tree TREE_OF_SOULS = new Tree();

    public static class Tree {
        public void i(String msg) { Log.i(TAG, msg); }
        public void w(String msg) { Log.w(TAG, msg); }
        public void e(String msg) { Log.e(TAG, msg); }
    }

    public static void d(String msg) { Log.d(TAG, msg); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void w(String msg) { Log.w(TAG, msg); }
    public static void w(Throwable t, String msg) { Log.w(TAG, msg, t); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void e(Throwable t) { Log.e(TAG, "", t); }
}
