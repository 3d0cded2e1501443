/*
 * Runs one network call per instance on the network executor and exposes its outcome as LiveData:
 * construction posts an empty RequestResult, then doCall's result is posted from the background
 * thread.
 */
package it.quareza.coldchain.api.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.RequestResult

abstract class AsyncNetworkResource<ResultType>(private val appExecutors: AppExecutors) {
    private val result = MutableLiveData<RequestResult<ResultType>>()

    init {
        // postValue coalesces pending values, so observers may see only the final result if the
        // call returns quickly.
        result.postValue(RequestResult())
        fetchFromNetwork()
    }

    fun asLiveData(): LiveData<RequestResult<ResultType>> = result

    private fun fetchFromNetwork() {
        appExecutors.networkIO().execute {
            val result = doCall()
            this.result.postValue(result)
        }
    }

    protected abstract fun doCall(): RequestResult<ResultType>
}
