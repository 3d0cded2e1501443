package it.quareza.coldchain.api;

import it.quareza.coldchain.di.SL;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors shared by the whole app, bound once in the service locator.
 */
@SL.Bindable
public class AppExecutors {
    /**
     * Runs the server calls off the main thread. Callers that need to wait for a result submit to
     * it.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);

    public ExecutorService networkIO() {
        return networkIO;
    }
}
