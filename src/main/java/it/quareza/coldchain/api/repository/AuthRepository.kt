/*
 * Logs in with client credentials on a background thread and, when the service reports OK, stores
 * the credentials and any returned access token, then asks the API to create a token manager. An
 * exception while saving turns the result into an ERROR carrying it; otherwise the service's
 * status, code, message, client and exception are copied into a result with no payload.
 */
package it.quareza.coldchain.api.repository

import androidx.lifecycle.LiveData
import it.quareza.coldchain.api.AppExecutors
import it.quareza.coldchain.api.AsyncStatus
import it.quareza.coldchain.api.RequestResult
import it.quareza.coldchain.api.network.AsyncNetworkResource
import it.quareza.coldchain.api.services.AuthService
import it.quareza.coldchain.di.SL

class AuthRepository constructor(private val appExecutors: AppExecutors, private val service: AuthService) {

    constructor() : this(appExecutors = SL.executors(), service = AuthService())

    constructor(executors: AppExecutors) : this(appExecutors = executors, service = AuthService())

    fun loginAndSaveCredentials(clientId: String, clientSecret: String): LiveData<RequestResult<Void>> {
        return object : AsyncNetworkResource<Void>(appExecutors) {
            override fun doCall(): RequestResult<Void> {
                val result = service.login(clientId, clientSecret)
                if (result.status == AsyncStatus.OK) {
                    try {
                        SL.settingsRepository().saveLoginCredentials(clientId, clientSecret)
                        result.result?.access_token?.let {
                            SL.settingsRepository().saveAccessToken(it)
                        }
                        SL.api().createTokenManager()
                    } catch (e: Exception) {
                        return RequestResult(AsyncStatus.ERROR, e)
                    }
                }
                // The login payload is dropped here, so callers get only status details, matching
                // the Void result type.
                return RequestResult(result.status, result.code, result.message, result.httpClient, result.exception)
            }
        }.asLiveData()
    }
}
