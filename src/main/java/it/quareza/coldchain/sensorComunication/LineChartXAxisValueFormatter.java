/*
 * Hides the chart's X axis labels by returning an empty string for every value.
 */
package it.quareza.coldchain.sensorComunication;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class LineChartXAxisValueFormatter extends IndexAxisValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
