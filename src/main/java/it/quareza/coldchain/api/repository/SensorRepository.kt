/*
 * Uploads a SensorWrapper of sensor records via SensorService off the main thread; each
 * updateSensorRecords call builds a new AsyncNetworkResource, so repeated calls send again and
 * each gets its own LiveData. Constructors default the executors to SL and the service to a new
 * SensorService.
 */
package it.quareza.coldchain.api.repository

import androidx.lifecycle.LiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.RequestResult
import it.quareza.coldchain.api.network.AsyncNetworkResource
import it.quareza.coldchain.api.services.SensorService
import it.quareza.coldchain.di.SL
import it.quareza.pod.shared.feeds.SensorWrapper

class SensorRepository constructor(private val appExecutors: AppExecutors, private val service: SensorService) {

    constructor() : this(appExecutors = SL.executors(), service = SensorService())

    constructor(executors: AppExecutors) : this(appExecutors = executors, service = SensorService())

    fun updateSensorRecords(data: SensorWrapper): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                return service.sendSensorRecords(data)
            }
        }.asLiveData()
    }
}
