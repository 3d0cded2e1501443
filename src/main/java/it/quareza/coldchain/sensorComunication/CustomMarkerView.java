/*
 * Chart marker that shows the highlighted point's local date-time and its Y value with a °C
 * suffix. The text colour is set once, in the constructor, from the current night mode.
 */
package it.quareza.coldchain.sensorComunication;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import it.quareza.coldchain.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomMarkerView extends MarkerView
{
    private final TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        // Masking keeps only the night bits; any value other than NO or YES keeps the colour set
        // in the layout.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode)
        {
            case Configuration.UI_MODE_NIGHT_NO:
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        // X values are offsets from DataFragment's reference timestamp, so adding it back gives
        // epoch milliseconds, e.g. x = 60000 is one minute after the reference.
        final long timestamp = (long)e.getX() + DataFragment.getTimestampReference();
        Date date = new Date(timestamp);
        // Short date with medium time, in the device's default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        final String labelDate = df.format(date);
        tvContent.setText(" " + labelDate + " - " + e.getY() + "°C");
        // Lays the marker out again for the new text.
        super.refreshContent(e, highlight);
    }
}
