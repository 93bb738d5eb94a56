// Stands for the SX video engine's camera source (SDK class). The app never builds a camera
// template; only the members SXTemplate reads.
package com.quaveren.sxvideoengine;

public interface SXCamera {
    int getWidth();

    int getHeight();

    int getFrameRate();
}
