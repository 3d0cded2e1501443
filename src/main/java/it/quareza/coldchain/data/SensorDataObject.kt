/*
 * Binds a file-private, context-scoped proto store for the sensor record, using the shared sensor
 * serializer.
 */
package it.quareza.coldchain.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import it.quareza.coldchain.SensorData

private val Context.sensorDataStore: DataStore<SensorData> by dataStore(
    fileName = "sensor_data.pb",
    serializer = SensorDataSerializer
)
