/*
 * Declares settings access: base URL, debug flag, client credentials and access token as plain
 * values, with night mode read and saved through observable streams.
 */
package it.quareza.coldchain.data

import androidx.lifecycle.LiveData

interface ISettingsRepository {

    fun baseUrl(): String

    fun debugMode(): Boolean

    fun getLoginClientId(): String

    fun getLoginClientSecret(): String

    fun getAccessToken(): String

    fun saveLoginCredentials(clientId: String, clientSecret: String)

    fun saveAccessToken(accessToken: String)

    fun getAppNightMode(): LiveData<Int>

    fun saveAppNightMode(value: Int): LiveData<Boolean>

}
