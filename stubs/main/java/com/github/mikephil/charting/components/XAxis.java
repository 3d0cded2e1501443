/*
 * Stand-in for MPAndroidChart, which no registry here serves: a plain line chart with only the
 * members that the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The horizontal axis.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    public void setPosition(XAxisPosition position) {
    }

    public void setCenterAxisLabels(boolean centerAxisLabels) {
    }
}
