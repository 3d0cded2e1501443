/*
 * Sends a LogWrapper of sensor logs to the server through LogService on the network executor,
 * returning LiveData that first receives an empty RequestResult and then the service's result
 * unchanged. The no-argument constructor takes executors from SL; the others let callers supply
 * them or the service.
 */
package it.quareza.coldchain.api.repository

import androidx.lifecycle.LiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.RequestResult
import it.quareza.coldchain.api.network.AsyncNetworkResource
import it.quareza.coldchain.api.services.LogService
import it.quareza.coldchain.di.SL
import it.quareza.pod.shared.feeds.LogWrapper

class LogRepository constructor(private val appExecutors: AppExecutors, private val service: LogService) {

    constructor() : this(appExecutors = SL.executors(), service = LogService())

    constructor(executors: AppExecutors) : this(appExecutors = executors, service = LogService())

    fun updateLogs(data: LogWrapper): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                return service.sendSensorLogs(data)
            }
        }.asLiveData()
    }
}
