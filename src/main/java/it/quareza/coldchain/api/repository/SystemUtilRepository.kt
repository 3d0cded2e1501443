/*
 * Issues two calls built from SL.api()'s request builder: a GET to the test endpoint, and a POST
 * of a SystemLogList serialized with JacksonAdapter to the syslog endpoint. Each builds its
 * request spec and HttpClientRequest inside doCall, so the work happens on the network executor
 * and the outcome reaches the returned LiveData.
 */
package it.quareza.coldchain.api.repository

import androidx.lifecycle.LiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.RequestResult
import it.quareza.coldchain.api.network.AsyncNetworkResource
import it.quareza.coldchain.api.network.HttpClientRequest
import it.quareza.coldchain.di.SL
import it.quareza.pod.shared.SystemLogList
import it.quareza.util.JacksonAdapter

class SystemUtilRepository constructor(private val appExecutors: AppExecutors) {

    constructor() : this(appExecutors = SL.executors())

    /**
     * Returns a result with no payload; only the status details tell whether the endpoint
     * answered.
     */
    fun test(): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                val spec = SL.api().builder().build("/api/m/test")
                val service = HttpClientRequest<Void>(spec)
                return service.get()
            }
        }.asLiveData()
    }

    fun saveLogs(logs: SystemLogList): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                val spec = SL.api().builder().build("/api/m/syslog")
                    .entity(logs, JacksonAdapter())
                val service = HttpClientRequest<Void>(spec)
                return service.post()
            }
        }.asLiveData()
    }
}
