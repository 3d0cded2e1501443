/*
 * Tests the data screen reached by tapping the main screen's card. openDataScreen stores
 * credentials and launches, advertises the logger if one is given, then answers the prompts. It
 * waits up to 30 s for one card and the procedure_scheduled status before tapping, and returns the
 * DataFragment it lands on. Tests check the LineChart built from the logger's log, with Max and
 * Min limit lines, the summary card, the message, the drawn labels and the marker. Other tests
 * cover a first write left unanswered and a screen with no logger in range.
 */
package it.quareza.coldchain.sensorComunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineDataSet;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.R;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.home.MainFragment;
import it.quareza.stubs.logger.LoggerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataScreenTest extends AppTest {
    /**
     * Epoch seconds, the unit addReading takes.
     */
    private final long now = System.currentTimeMillis() / 1000;

    private RecyclerView cards() {
        return host.currentFragment().getView().findViewById(R.id.recyclerViewCard);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Main screen, whose reading finds the logger (if any), then a tap on the card. */
    private DataFragment openDataScreen(LoggerStandIn logger) {
        storedCredentials();
        host.launch();
        if (logger != null) {
            logger.advertise(BluetoothAdapter.getDefaultAdapter());
        }
        host.answerPrompts(true);
        host.runUntil(() -> host.currentFragment() instanceof MainFragment && cards().getChildCount() == 1
                && text(host.currentFragment().getView(), R.id.sync_status).equals(host.activity().getString(R.string.procedure_scheduled)),
                30000, "card of the reading");
        cards().getChildAt(0).performClick();
        host.run(100);
        // host.screen() serves as the failure message when the tap did not reach the data screen.
        assertTrue(host.screen(), host.currentFragment() instanceof DataFragment);
        return (DataFragment) host.currentFragment();
    }

    @Test
    public void cardTapPlotsTheLoggersLastDay() throws Exception {
        // Readings at -30 h, -20 h, -10 h, -5 h, -1 h and +1 h. Only 4.0, 5.5 and 3.2 can be
        // plotted, giving Max 5.5 and Min 3.2.
        LoggerStandIn logger = new LoggerStandIn("TL-0010", "00:11:22:33:44:10", -50).setStatus(3.1, 4.4)
                .addReading(now - 30 * 3600, 9.0, 3.0)
                .addReading(now - 20 * 3600, 4.0, 3.0)
                .addReading(now - 10 * 3600, 5.5, 3.0)
                .addReading(now - 5 * 3600, 150.0, 3.0)
                .addReading(now - 3600, 3.2, 3.0)
                .addReading(now + 3600, 7.0, 3.0);
        DataFragment data = openDataScreen(logger);
        View view = data.getView();
        assertEquals("TL-0010", ((androidx.appcompat.widget.Toolbar) view.findViewById(R.id.top_app_bar)).getTitle().toString());
        // cards() now finds the data screen's recycler and waits for its summary card.
        host.runUntil(() -> cards().getChildCount() == 1, 20000, "summary card");
        assertEquals(List.of(), delayThreadsLeft());

        LineChart chart = view.findViewById(R.id.chart);
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        // The reading before the window is never asked for, the 150 °C one is dropped and the one
        // after the window ends the download.
        assertEquals(3, set.getEntryCount());
        assertEquals(4.0f, set.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(3.2f, set.getEntryForIndex(2).getY(), 0.001f);
        List<LimitLine> limits = chart.getAxisLeft().getLimitLines();
        assertEquals("5.5 C° Max", limits.get(0).getLabel());
        assertEquals("3.2 C° Min", limits.get(1).getLabel());
        assertTrue(text(view, R.id.message).startsWith(host.activity().getString(R.string.data_from)));
        assertEquals(View.GONE, view.findViewById(R.id.data_loading).getVisibility());

        View card = cards().getChildAt(0);
        assertEquals("TL-0010", text(card, R.id.txtSensorName));
        assertEquals("Last temperature: 3.2 C°", text(card, R.id.txtSensorTemperature));

        // The x axis labels come from the app's formatter, which leaves them empty.
        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText without painting, on a
        // bitmap the size of the chart.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.toString(), drawn.contains("") && drawn.contains("5.5 C° Max"));

        // A tap on the chart selects the nearest point and shows it in the marker.
        long time = SystemClock.uptimeMillis();
        // A touch near the left edge at x=1 selects the earliest plotted entry, the 4.0 from -20
        // h.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, chart.getHeight() / 2f, 0));
        // The same limit-line list read before the tap is now empty, so selecting a point clears
        // the Max and Min lines.
        assertTrue(limits.isEmpty());
        String marker = text(chart.getMarker(), R.id.tvContent);
        assertTrue(marker, marker.endsWith(" - 4.0°C"));
        // A zero size would mean the marker was never measured.
        assertTrue(chart.getMarker().getWidth() > 0 && chart.getMarker().getHeight() > 0);
    }

    @Test
    public void aFirstWriteLeftUnansweredStillPlotsTheLog() throws Exception {
        LoggerStandIn logger = new LoggerStandIn("TL-0012", "00:11:22:33:44:12", -50).setStatus(3.1, 4.4)
                .addReading(now - 20 * 3600, 4.0, 3.0)
                .addReading(now - 3600, 3.2, 3.0);
        openDataScreen(logger);
        // Set after the data screen opens, so it is the data screen's first write that goes
        // unanswered. The download must still finish with both readings and leave no delay
        // threads.
        logger.leaveNextWriteUnanswered();
        host.runUntil(() -> cards().getChildCount() == 1, 30000, "summary card");
        assertEquals(List.of(), delayThreadsLeft());
        assertEquals(2, ((LineChart) host.currentFragment().getView().findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void noLoggerInRangeShowsNoSensorFound() {
        // The seeded reading gives the main screen a card to tap even though no logger is
        // advertised. The data screen then shows no_sensor_found and hides the chart.
        SL.sensorDataRepository().updateSensorDataSync("", "TL-0011", "mobile", USER,
                "2026-12-16T10:30:00.000Z", "3.01", 4.5, "OK");
        DataFragment data = openDataScreen(null);
        host.runUntil(() -> text(data.getView(), R.id.message).equals(host.activity().getString(R.string.no_sensor_found)),
                10000, "no sensor found");
        assertEquals(View.GONE, data.getView().findViewById(R.id.chart).getVisibility());
    }
}
