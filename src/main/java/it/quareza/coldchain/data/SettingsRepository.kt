/*
 * Keeps app settings in two stores: the night mode as an Int in a DataStore, exposed as LiveData,
 * and the login credentials plus access token in EncryptedSharedPreferences. The server URL and
 * the debug flag are read from app resources. Fields initialize in declaration order, so the
 * master key exists before the encrypted file is opened, and any failure there is thrown from the
 * constructor.
 */
package it.quareza.coldchain.data

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import it.quareza.coldchain.R
import kotlinx.coroutines.flow.map
import java.io.IOException
import java.security.GeneralSecurityException

class SettingsRepository @Throws(IOException::class, GeneralSecurityException::class) constructor(
    private val context: Context
): ISettingsRepository {

    /**
     * A missing key maps to -1, so observers get a value even before any save.
     */
    private val appNightMode: LiveData<Int> =
        getDataStore(context).data.map { prefs -> prefs[keyNightMode] ?: -1 }.asLiveData()

    /*
    * Encrypted preferences
    */
    private val mainKey: MasterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Needs mainKey, which is declared above. Key names use SIV, so the same name always maps to
     * the same encrypted entry.
     */
    private val encryptedSharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        DEFAULT_ENCRYPTED_PREFERENCES,
        mainKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    override fun getAppNightMode(): LiveData<Int> {
        return appNightMode
    }

    private suspend fun editAppNightMode(value: Int) {
        getDataStore(context).edit { prefs ->
            prefs[keyNightMode] = value
        }
    }

    /**
     * The liveData block runs only while it is observed. It emits true after the DataStore edit
     * has finished, so an observer knows the write completed.
     */
    override fun saveAppNightMode(value: Int) = liveData {
        editAppNightMode(value)
        emit(true)
    }

    override fun baseUrl(): String {
        // The result is base_url followed directly by root_path, with no separator added.
        return context.resources.getString(R.string.base_url) + context.resources.getString(R.string.root_path)
    }

    override fun debugMode(): Boolean {
        return context.resources.getBoolean(R.bool.development_device)
    }

    override fun saveLoginCredentials(clientId: String, clientSecret: String) {
        // Both values go through one editor, so apply() writes them together, asynchronously.
        encryptedSharedPreferences.edit().apply {
            putString(ENCRYPTED_CLIENT_ID, clientId)
            putString(ENCRYPTED_CLIENT_SECRET, clientSecret)
            apply()
        }
    }

    override fun saveAccessToken(accessToken: String) {
        encryptedSharedPreferences.edit().putString(ENCRYPTED_ACCESS_TOKEN, accessToken).apply()
    }

    override fun getLoginClientId(): String {
        // getString returns the given default when the key is absent, so !! only narrows the
        // platform type.
        return encryptedSharedPreferences.getString(ENCRYPTED_CLIENT_ID, "")!!
    }

    override fun getLoginClientSecret(): String {
        return encryptedSharedPreferences.getString(ENCRYPTED_CLIENT_SECRET, "")!!
    }

    override fun getAccessToken(): String {
        return encryptedSharedPreferences.getString(ENCRYPTED_ACCESS_TOKEN, "")!!
    }

    companion object {
        private val keyNightMode = intPreferencesKey("preference_night_mode")

        private const val ENCRYPTED_CLIENT_ID = "preference_client_id"
        private const val ENCRYPTED_CLIENT_SECRET = "preference_client_secret"
        private const val ENCRYPTED_ACCESS_TOKEN = "preference_access_token"
        private const val DEFAULT_ENCRYPTED_PREFERENCES = "secure_preferences"
    }
}
