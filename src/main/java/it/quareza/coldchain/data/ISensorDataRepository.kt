/*
 * Declares the contract for keeping one sensor record: an observable stream of the stored record,
 * plus two writers that take the same fields, one blocking and one returning an observable
 * completion flag.
 */
package it.quareza.coldchain.data

import androidx.lifecycle.LiveData
import it.quareza.coldchain.SensorData

interface ISensorDataRepository {

    val sensorProtoData: LiveData<SensorData>

    fun updateSensorDataSync(
        dataId: String,
        sensor: String,
        receiver: String,
        source: String,
        timestamp: String,
        battery: String,
        temperature: Double,
        status: String
    )

    fun updateSensorProtoData(
        dataId: String,
        sensor: String,
        receiver: String,
        source: String,
        timestamp: String,
        battery: String,
        temperature: Double,
        status: String
    ): LiveData<Boolean>

}
