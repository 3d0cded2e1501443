/*
 * Wraps SensorStatusService's fetch and send calls so each runs on the network executor and
 * reports through its own LiveData of RequestResult. Results from the service pass through
 * unchanged, with no retry, caching or throttling added here. Defaults come from SL unless
 * executors or a service are given.
 */
package it.quareza.coldchain.api.repository

import androidx.lifecycle.LiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.RequestResult
import it.quareza.coldchain.api.network.AsyncNetworkResource
import it.quareza.coldchain.api.services.SensorStatusService
import it.quareza.coldchain.di.SL
import it.quareza.pod.shared.feeds.SensorStatusWrapper

class SensorStatusRepository constructor(private val appExecutors: AppExecutors, private val service: SensorStatusService) {

    constructor() : this(appExecutors = SL.executors(), service = SensorStatusService())

    constructor(executors: AppExecutors) : this(appExecutors = executors, service = SensorStatusService())

    /**
     * The list, nulls included, goes to the service as given; an empty list is not filtered out
     * here.
     */
    fun fetchSensorStatus(sensors: List<String?>): LiveData<RequestResult<SensorStatusWrapper>> {
        return object : AsyncNetworkResource<SensorStatusWrapper>(appExecutors) {
            override fun doCall(): RequestResult<SensorStatusWrapper> {
                return service.fetchSensorStatus(sensors)
            }
        }.asLiveData()
    }

    fun sendSensorStatus(data: SensorStatusWrapper): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                return service.sendSensorStatus(data)
            }
        }.asLiveData()
    }
}
