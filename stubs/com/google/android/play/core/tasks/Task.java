// Stand-in for Play Core's own tasks.Task (com.google.android.play:core, not served): an already
// successful task; listeners hear of it on the main thread, as with Play Core.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    /** Stand-in only: a task that succeeded with this result. */
    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
