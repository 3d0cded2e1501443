package it.quareza.coldchain.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * One preferences DataStore per process for the app settings (night mode).
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

fun getDataStore(context: Context): DataStore<Preferences> = context.settingsDataStore
