/*
 * Stand-in for MPAndroidChart, which no registry here serves: a plain line chart with only the
 * members that the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * The data of a LineChart: one data set here.
 */
public class LineData {
    private final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
