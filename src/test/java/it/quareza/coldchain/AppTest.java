package it.quareza.coldchain;

import it.quareza.coldchain.di.SL;
import it.quareza.stubs.host.AppHost;
import it.quareza.stubs.server.ColdChainServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app with the server stand-in up and an account "mario" / "secret".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String USER = "mario";
    protected static final String PASSWORD = "secret";

    protected ColdChainServer server;
    protected final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new ColdChainServer(ColdChainServer.PORT, Map.of(USER, PASSWORD)).start();
    }

    /** Credentials stored by an earlier run, read by the token manager as the app starts. */
    protected void storedCredentials() {
        SL.settingsRepository().saveLoginCredentials(USER, PASSWORD);
        SL.api().createTokenManager();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
