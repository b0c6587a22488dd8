/*
 * Static pass-through helpers that return a ScaleGestureDetector's current span along X and along
 * Y; the private constructor blocks instantiation.
 */
package ru.normevio.androidapp;

import android.view.ScaleGestureDetector;

public class ScaleGestureDetectorCompat {
    private ScaleGestureDetectorCompat() {
    }

    public static float getCurrentSpanX(ScaleGestureDetector scaleGestureDetector) {
        return scaleGestureDetector.getCurrentSpanX();
    }
    public static float getCurrentSpanY(ScaleGestureDetector scaleGestureDetector) {
        return scaleGestureDetector.getCurrentSpanY();
    }
}
