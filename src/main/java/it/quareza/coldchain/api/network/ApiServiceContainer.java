package it.quareza.coldchain.api.network;

import it.quareza.coldchain.data.ISettingsRepository;
import it.quareza.coldchain.di.SL;
import it.quareza.util.JacksonAdapter;
import it.quareza.util.TokenManager;

@SL.Bindable
public class ApiServiceContainer {
    private TokenManager tokenManager;
    private final ISettingsRepository settings;

    public ApiServiceContainer(ISettingsRepository settings) {
        this.settings = settings;
    }

    /**
     * Must run before builder(). Otherwise builders carry a null token manager, and build() then
     * skips token authentication.
     */
    public void createTokenManager() {
        tokenManager = new TokenManager(new TokenManager.OAuth2TokenProvider("/m/auth/token",
                settings.getLoginClientId(), settings.getLoginClientSecret(), new JacksonAdapter()) {
            @Override
            public TokenManager.AccessToken refreshToken() {
                TokenManager.AccessToken token = super.refreshToken();
                settings.saveAccessToken(token.access_token); // persist currently used token so we can reuse it on next app restarts
                return token;
            }
        });
        tokenManager.setToken(settings.getAccessToken(), null); // seed the token manager with the already known access token, if any
    }

    /**
     * Create a new http client request builder ready to be customized for the target endpoint
     * @return a new builder
     */
    public HttpClientRequest.Builder builder() {
        // Base URL and debug logging are read from settings on every call, so a settings change
        // affects only builders created after it.
        return HttpClientRequest.Builder.builder()
                .baseUrl(settings.baseUrl())
                .tokenManager(tokenManager)
                .logRequestResponses(settings.debugMode());
    }
}
