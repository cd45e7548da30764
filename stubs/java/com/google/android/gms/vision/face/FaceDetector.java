// Stand-in for Play services Vision (not served here): there are no Play services, so the detector
// is never operational and detects nothing (the callers' own path for a device without them).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;
import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int NO_LANDMARKS = 0;
    public static final int FAST_MODE = 0;

    public boolean isOperational() { return false; }

    public SparseArray<Face> detect(Frame frame) { return new SparseArray<>(); }

    public void release() {}

    public static class Builder {
        public Builder(Context context) {}

        public Builder setProminentFaceOnly(boolean only) { return this; }

        public Builder setTrackingEnabled(boolean enabled) { return this; }

        public Builder setLandmarkType(int type) { return this; }

        public Builder setMode(int mode) { return this; }

        public FaceDetector build() { return new FaceDetector(); }
    }
}
