// Stands for the SX video engine's interface the native renderer calls back on (SDK Java class).
package com.quaveren.sxvideoengine;

public interface SXVideoRenderUpdater {
    void newFrameWillBeAvailable();

    void renderStart();

    void renderUpdate(float progress);

    void renderCancel();

    void renderFinish(boolean success);
}
