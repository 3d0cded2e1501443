/*
 * Converts the sensor record to and from protocol buffer bytes for the store, which uses the empty
 * default record when no file exists yet.
 */
package it.quareza.coldchain.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.google.protobuf.InvalidProtocolBufferException
import it.quareza.coldchain.SensorData
import java.io.InputStream
import java.io.OutputStream

object SensorDataSerializer : Serializer<SensorData> {
    override val defaultValue: SensorData = SensorData.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): SensorData {
        return try {
            SensorData.parseFrom(input)
        } catch (exception: InvalidProtocolBufferException) {
            // Wrapping the parse error as a corruption error lets the store treat unreadable bytes
            // as a damaged file.
            throw CorruptionException("Cannot read proto.", exception)
        }
    }

    override suspend fun writeTo(t: SensorData, output: OutputStream) = t.writeTo(output)
}
