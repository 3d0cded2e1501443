/*
 * Sets up process-wide services at startup and offers static helpers for a beep and a short
 * vibration. onCreate initializes the SL service locator once, creates the API token manager,
 * mirrors the stored night-mode setting into AppCompatDelegate and starts WorkManager with INFO
 * logging.
 */
package it.quareza.coldchain;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import it.quareza.coldchain.di.SL;

public class Application extends android.app.Application {

    /**
     * One generator on the DTMF stream at volume 100 of 100, created at class load and shared by
     * every playBeep call.
     */
    private static final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (!SL.isInitialized()) {
                // A failure here is only logged, and the SL calls below still run.
                SL.initAll(getApplicationContext());
            }
        } catch (Exception e) {
            Log.e(Application.class.getSimpleName(), "Cannot inject service dependencies", e);
        }

        SL.api().createTokenManager();

        // observeForever has no lifecycle owner, so the night mode follows the setting for the
        // life of the process.
        SL.settingsRepository().getAppNightMode().observeForever(AppCompatDelegate::setDefaultNightMode);

        Configuration configuration = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();


        WorkManager.initialize(this, configuration);
    }

    public static void playBeep() {
        final int toneDuration = 100;
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, toneDuration);
    }

    public static void vibrateError(Context context) {
        if (context != null) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // Vibrates for 300 ms; a null context or a missing vibrator service skips it
                // without error.
                v.vibrate(300);
            }
        }
    }
}
