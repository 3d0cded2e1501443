package it.quareza.coldchain.api;

import it.quareza.coldchain.di.SL;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the whole app, bound once in the service locator.
 */
@SL.Bindable
public class AppExecutors {
    /**
     * Runs the server calls off the main thread. It is an ExecutorService, so callers that need to
     * wait for a result may submit to it.
     */
    private final Executor networkIO = Executors.newFixedThreadPool(3);

    public Executor networkIO() {
        return networkIO;
    }
}
