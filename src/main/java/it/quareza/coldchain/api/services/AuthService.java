package it.quareza.coldchain.api.services;

import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.network.HttpClientRequest;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.mobile.AccessToken;
import it.quareza.util.HttpClient;
import it.quareza.util.JacksonAdapter;

/**
 * Service for /api/m/auth/token
 */
public class AuthService {

    /**
     * Perform login request to fetch the initial access token
     *
     * @param username username of a user in the backend
     * @param password password of a user in the backend
     * @return the request result
     */
    public RequestResult<AccessToken> login(final String username, final String password) {
        // This call is what obtains the token, so it carries the user's credentials and a
        // client_credentials grant instead of going through the token authenticator.
        final HttpClient http = SL.api().builder()
                .build("/api/m/auth/token")
                .credentials(username, password)
                .tokenAuthenticator(null) //So to not perform any magic for this call
                .addBodyParam("grant_type", "client_credentials")
                .returnType(AccessToken.class, new JacksonAdapter());
        // The response body is parsed into an AccessToken by the Jackson adapter.
        return new HttpClientRequest<AccessToken>(http).post();
    }
}
