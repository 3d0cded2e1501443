/*
 * Starts the app in its host here (Robolectric): the real Application, then MainActivity as the
 * launcher starts it, with the server stand-in running and the permission prompts accepted, and
 * prints the screen it reaches. Run by the README's start command.
 */
package it.quareza.stubs.host;

import it.quareza.stubs.server.ColdChainServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ColdChainServer server = new ColdChainServer(ColdChainServer.PORT, Map.of("demo", "demo")).start();
        try {
            AppHost host = new AppHost();
            host.launchAndAccept();
            host.run(2000);
            System.out.println("=== Screen reached ===\n" + host.screen());
        } finally {
            server.stop();
        }
    }
}
