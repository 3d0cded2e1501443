package it.quareza.coldchain;

import it.quareza.coldchain.di.SL;
import it.quareza.stubs.host.AppHost;
import it.quareza.stubs.server.ColdChainServer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    @Before
    public void startServer() throws Exception {
        server = new ColdChainServer(ColdChainServer.PORT, Map.of(USER, PASSWORD)).start();
    }

    /** The app's delay threads that this test started and that are still alive a moment later. */
    protected List<String> delayThreadsLeft() throws InterruptedException {
        List<String> left = List.of();
        for (int i = 0; i < 50; i++) {
            left = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> !threadsBefore.contains(thread) && thread.getName().endsWith("Delay"))
                    .map(Thread::getName).collect(Collectors.toList());
            if (left.isEmpty()) {
                break;
            }
            Thread.sleep(10);
        }
        return left;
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
