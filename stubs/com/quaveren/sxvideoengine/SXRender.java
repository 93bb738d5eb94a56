// Stands for the SX video engine's render base class (SDK Java class): it hands the render
// thread's events to the SXRenderListener on the main thread.
package com.quaveren.sxvideoengine;

import android.os.Handler;
import android.os.Looper;

public abstract class SXRender {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private SXRenderListener mListener;

    public void setRenderListener(SXRenderListener listener) {
        mListener = listener;
    }

    void notifyUiStart() {
        mUiHandler.post(() -> { if (mListener != null) mListener.onStart(); });
    }

    /** progress is 0..1; the listener gets a percentage. */
    void notifyUiProgress(float progress) {
        mUiHandler.post(() -> { if (mListener != null) mListener.onUpdate(Math.round(progress * 100)); });
    }

    void notifyUiResult(boolean success, String msg) {
        mUiHandler.post(() -> { if (mListener != null) mListener.onFinish(success, msg); });
    }

    void notifyUiCancel() {
        mUiHandler.post(() -> { if (mListener != null) mListener.onCancel(); });
    }
}
