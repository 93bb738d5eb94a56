// Stands for the SX video engine's filter (SDK class over a native config). The app uses no
// filters; only the members SXTemplate reads.
package com.quaveren.sxvideoengine;

public class SXFilter {
    public long mNativeConfig;

    public enum SXFilterTransitDirection {
        ;
        public int mOrientation;

        public float getProgress(float progress) {
            return progress;
        }

        public float getProgressC(float progress) {
            return 1 - progress;
        }

        public SXFilterTransitDirection getReplaceDir() {
            return this;
        }
    }
}
