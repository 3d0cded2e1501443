/*
 * Stand-in for MPAndroidChart, which no registry here serves: a plain line chart with only the
 * members that the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A part of the chart that may be hidden and has a text colour.
 */
public abstract class ComponentBase {
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
