package com.cjt2325.cameralibrary;

/**
 * The camera view's surface size, which the size pickers prefer when a camera size matches it.
 */
public class JCameraView {
    /**
     * Static, so every view and every size pick reads and writes the same pair of values.
     */
    public static int mSurfaceWidth;
    public static int mSurfaceHeight;
}
