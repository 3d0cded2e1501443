/*
 * Stand-in for MPAndroidChart, which no registry here serves: a plain line chart with only the
 * members that the app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart.
 */
public class Description extends ComponentBase {
}
