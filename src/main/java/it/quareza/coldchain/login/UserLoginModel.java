package it.quareza.coldchain.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import it.quareza.coldchain.api.AsyncStatus;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.repository.AuthRepository;
import it.quareza.coldchain.data.ISettingsRepository;
import it.quareza.coldchain.di.SL;

/**
 * Each method builds a new LiveData already holding its result, except login, which returns the
 * repository's LiveData.
 */
public class UserLoginModel extends ViewModel {

    private final AuthRepository repository = SL.authRepository();
    private final ISettingsRepository settingsRepository = SL.settingsRepository();

    /**
     * Obtain saved credential from current session
     * @return Live data with session's username as result
     */
    public LiveData<RequestResult<String>> getLoginCredentials() {
        MutableLiveData<RequestResult<String>> data = new MutableLiveData<>();
        final String username = settingsRepository.getLoginClientId();
        final String password = settingsRepository.getLoginClientSecret();
        // OK needs both a stored id and a stored secret; only the id is returned.
        if (!username.isEmpty() && !password.isEmpty()) {
            data.setValue(new RequestResult<>(AsyncStatus.OK, username));
        }
        else {
            data.setValue(new RequestResult<>(AsyncStatus.ERROR, null));
        }
        return data;
    }

    /**
     * Log in and save the credentials
     * @param username Username
     * @param password Password
     * @return Live data to track status
     */
    LiveData<RequestResult<Void>> login(final String username, final String password) {
        return repository.loginAndSaveCredentials(username, password);
    }

    /**
     * Clear session's credential (if any)
     * @return Live data to track status
     */
    public LiveData<RequestResult<Void>> logout() {
        MutableLiveData<RequestResult<Void>> data = new MutableLiveData<>();
        try {
            // Logging out overwrites the stored credentials with empty strings, which
            // getLoginCredentials then reports as ERROR.
            settingsRepository.saveLoginCredentials("", "");
            data.setValue(new RequestResult<>(AsyncStatus.OK));

        } catch (Exception e) {
            // A failure while saving is delivered as an ERROR result carrying the exception
            // instead of being thrown.
            data.setValue(new RequestResult<>(AsyncStatus.ERROR, e));
        }
        return data;
    }

    public String getUserName(){
        String userName = SL.settingsRepository().getLoginClientId();
        if(!userName.isEmpty())
            return userName;
        else
            return "";
    }
}
