/*
 * Stand-in for MPAndroidChart, which no registry here serves: a plain line chart with only the
 * members that the app calls.
 */
package com.github.mikephil.charting.utils;

/**
 * How far the chart may be zoomed.
 */
public class ViewPortHandler {
    public void setMaximumScaleX(float maximumScaleX) {
    }

    public void setMaximumScaleY(float maximumScaleY) {
    }
}
