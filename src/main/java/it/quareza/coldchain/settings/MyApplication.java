/*
 * Supplies WorkManager with its configuration by acting as its Configuration.Provider on the
 * application class, so WorkManager logs messages at INFO level and above.
 */
package it.quareza.coldchain.settings;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import it.quareza.coldchain.Application;

class MyApplication extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }
}
