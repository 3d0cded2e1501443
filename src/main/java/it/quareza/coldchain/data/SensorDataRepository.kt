/*
 * Persists a single sensor record in a proto store on the context and exposes it as an observable
 * stream. Both public writers delegate to one suspend helper that rewrites the record's fields.
 * One writer blocks the calling thread until the write ends; the other runs it only when its
 * result is observed.
 */
package it.quareza.coldchain.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import it.quareza.coldchain.SensorData
import kotlinx.coroutines.runBlocking

private val Context.sensorDataStore: DataStore<SensorData> by dataStore(
    fileName = "sensor_data.pb",
    serializer = SensorDataSerializer
)

class SensorDataRepository(private val context: Context) : ISensorDataRepository {
    // Each completed write makes the store emit the new record, so observers get updates without
    // polling.
    override val sensorProtoData: LiveData<SensorData> = context.sensorDataStore.data.asLiveData()

    override fun updateSensorDataSync(
        dataId: String,
        sensor: String,
        receiver: String,
        source: String,
        timestamp: String,
        battery: String,
        temperature: Double,
        status: String
    ) {
        // Blocks the caller until the store commits, so a call from the main thread stalls it for
        // the whole write.
        runBlocking {
            updateSensorData(dataId, sensor, receiver, source, timestamp, battery, temperature, status)
        }
    }

    override fun updateSensorProtoData(
        dataId: String,
        sensor: String,
        receiver: String,
        source: String,
        timestamp: String,
        battery: String,
        temperature: Double,
        status: String
    ): LiveData<Boolean> {
        // The write starts only once the returned stream has an active observer, and true is
        // emitted after the update finishes.
        return liveData {
            updateSensorData(dataId, sensor, receiver, source, timestamp, battery, temperature, status)
            emit(true)
        }
    }

    // The source is accepted but not stored.
    private suspend fun updateSensorData(
        dataId: String,
        sensor: String,
        receiver: String,
        source: String,
        timestamp: String,
        battery: String,
        temperature: Double,
        status: String
    ) {
        context.sensorDataStore.updateData { data ->
            data.toBuilder()
                .setDataId(dataId)
                .setSensor(sensor)
                .setReceiver(receiver)
                .setTimestamp(timestamp)
                .setBattery(battery)
                .setTemperature(temperature)
                .setStatus(status)
                .build()
        }
    }

}
