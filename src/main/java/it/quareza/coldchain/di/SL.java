package it.quareza.coldchain.di;

import android.content.Context;
import android.util.Log;

import it.quareza.coldchain.api.AppExecutors;
import it.quareza.coldchain.api.network.ApiServiceContainer;
import it.quareza.coldchain.api.network.ServerErrorDecoding;
import it.quareza.coldchain.api.repository.AuthRepository;
import it.quareza.coldchain.api.repository.SensorRepository;
import it.quareza.coldchain.data.ISensorDataRepository;
import it.quareza.coldchain.data.ISettingsRepository;
import it.quareza.coldchain.data.SensorDataRepository;
import it.quareza.coldchain.data.SettingsRepository;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Services Locator
 */
public class SL {

    /**
     * This is set at the end of initAll even if some bindings failed, so true does not mean every
     * service is present.
     */
    private static boolean initialized;

    /**
     * Is service locator initialized
     *
     * @return true if initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * This is the application context stored by init. Services created lazily receive it, and it
     * stays null until init has run.
     */
    private static Context mContext;

    /**
     * Initialize all service services
     *
     * @param context Application context
     */
    public static void initAll(Context context) {
        // Each binding is guarded on its own so that one failing constructor does not stop the
        // rest. A failed binding leaves that service unbound, and get then returns null for
        // interfaces.
        try {
            SL.bind(ServerErrorDecoding.class, new ServerErrorDecoding());
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject error decoding", ex);
        }

        try {
            SL.bind(AppExecutors.class, new AppExecutors());
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject executors", ex);
        }

        try {
            SL.bind(ISettingsRepository.class, new SettingsRepository(context));
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject local repository", ex);
        }

        // This must come after the settings repository binding, because the container is built
        // from SL.settingsRepository().
        try {
            SL.bind(ApiServiceContainer.class, new ApiServiceContainer(SL.settingsRepository()));
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject api service", ex);
        }


        try {
            SL.bind(AuthRepository.class, new AuthRepository());
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject auth repository", ex);
        }

        try {
            SL.bind(SensorRepository.class, new SensorRepository());
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject sensor repository", ex);
        }

        try {
            SL.bind(ISensorDataRepository.class, new SensorDataRepository(context));
        } catch (Exception ex) {
            Log.e("Application", "Cannot inject sensor data repository", ex);
        }

        SL.initialized = true;
    }

    /**
     * Fetch executors
     *
     * @return service
     */
    public static AppExecutors executors() {
        return SL.get(AppExecutors.class);
    }

    /**
     * Fetch application local repository
     *
     * @return service
     */
    public static ISettingsRepository settingsRepository() {
        return SL.get(ISettingsRepository.class);
    }

    /**
     * Fetch the API service container
     *
     * @return service
     */
    public static ApiServiceContainer api() {
        return SL.get(ApiServiceContainer.class);
    }

    /**
     * The server error decoding utilities service
     *
     * @return service
     */
    public static ServerErrorDecoding errors() {
        return SL.get(ServerErrorDecoding.class);
    }

    /**
     * Fetch the auth repository
     *
     * @return service
     */
    public static AuthRepository authRepository() {
        return SL.get(AuthRepository.class);
    }

    /**
     * Fetch the sensor repository
     *
     * @return service
     */
    public static SensorRepository sensorRepository() {
        return SL.get(SensorRepository.class);
    }

    /**
     * Fetch the sensor data repository
     *
     * @return service
     */
    public static ISensorDataRepository sensorDataRepository() {
        return SL.get(ISensorDataRepository.class);
    }

    /**
     * Initialize the services locator at application start up
     *
     * @param context The application context from the application class
     */
    public static void init(final Context context) {
        // This keeps the application context rather than the caller's context, so a cached service
        // cannot hold on to an activity.
        SL.mContext = context.getApplicationContext();
    }

    /**
     * Fetch a service from locator
     *
     * @param clazz The service class
     * @param <T>   The type of the service
     * @return The service instance
     */
    public static <T> T get(final Class<T> clazz) {
        // This is an unchecked cast. It returns null when the service cannot be found or built, so
        // callers must handle null.
        return (T) SL.getService(clazz.getName());
    }

    /**
     * Bind a service
     *
     * @param targetClass Service class
     * @param clazz       Implementation class
     */
    public static void bind(final Class targetClass, final Class clazz) {
        // This only changes which class is built lazily. An instance already cached under
        // targetClass keeps being returned.
        synchronized (SL.sServicesInstancesLock) {
            SL.sServicesImplementationsMapping.put(targetClass.getName(), clazz);
        }
    }

    /**
     * Bind a service
     *
     * @param targetClass Service class
     * @param <T>         The type of the service
     * @param instance    The service instance
     */
    public static <T> void bind(final Class<T> targetClass, final T instance) {
        // This replaces any cached instance, so later get calls return this object.
        synchronized (SL.sServicesInstancesLock) {
            SL.sServicesImplementationsMapping.put(targetClass.getName(), instance.getClass());
            SL.sServicesInstances.put(targetClass.getName(), instance);
        }
    }

    /**
     * Internal map of class instances
     */
    private static final Map<String, Object> sServicesInstances = new HashMap<>();
    /**
     * Internal map class name interface and class implementation
     */
    private static final Map<String, Class> sServicesImplementationsMapping = new HashMap<>();
    /**
     * Lock to synchronize SL access
     */
    private static final Object sServicesInstancesLock = new Object();

    /**
     * Get a service of the given class name.
     * The implementation class is taken from the implementation mapping if present,
     * otherwise the class with the given name is instantiated
     *
     * @param serviceName The name of the class to retrieve from the services locator
     * @return The instance of the required service
     */
    private static Object getService(final String serviceName) {
        // The whole lookup and any construction happen under one lock, so each service name is
        // built at most once. The monitor is reentrant, so a constructor that calls SL.get on the
        // same thread does not deadlock.
        synchronized (SL.sServicesInstancesLock) {
            //Check for already instanced items
            Object instance = SL.sServicesInstances.get(serviceName);
            if (instance != null) {
                return instance;
            }
            try {
                //Retrieve class to be created
                Class clz;
                // An explicit mapping wins. Otherwise the requested name itself must be a loadable
                // concrete class.
                if (SL.sServicesImplementationsMapping.containsKey(serviceName)) {
                    clz = SL.sServicesImplementationsMapping.get(serviceName);
                } else {
                    clz = Class.forName(serviceName);
                }

                //Check if class was found and instantiate it if needed
                if (clz != null && !clz.isInterface()) {
                    //Instance not found, class found: create an instance
                    try {
                        //Try to construct using the application super context
                        instance = clz.getConstructor(Context.class).newInstance(SL.mContext);
                    } catch (NoSuchMethodException ex) {
                        // If no constructor takes a Context, a public no-argument constructor is
                        // required. If that is missing too, the exception is caught below and null
                        // is returned.
                        instance = clz.getConstructor().newInstance();
                    }

                    // The annotation is only checked for a log message and is not required.
                    if (instance.getClass().getAnnotation(SL.Bindable.class) == null) {
                        Log.d("SL", "Class " + instance.getClass().getName() + " is not annotated with " + SL.Bindable.class.getName() + ", please consider annotating it for documentation");
                    }

                    //Cache the unique instance of requested object
                    SL.sServicesInstances.put(serviceName, instance);
                    // The instance is cached under the requested name, not under the
                    // implementation's name.
                    return instance;
                } else {
                    //No implementation found: the SL was not statically initialized for requested instance
                    Log.d("SL", "Requested service class was not found: " + serviceName);

                    // An interface with no mapping ends here. Nulls are never cached, so every
                    // later request tries again.
                    return null;
                }
            } catch (final ClassNotFoundException e) {
                //No implementation found: the SL was not statically initialized for requested instance
                Log.e("SL", "Requested service class was not found: " + serviceName, e);

                return null;
            } catch (final Exception ex) {
                //An exception occurred constructing the instance
                Log.e("SL", "Cannot initialize requested service: " + serviceName, ex);

                // Constructor failures are not cached either, so construction is retried on the
                // next call.
                return null;
            }
        }
    }

    /**
     * Annotation for Service Locator bindable objects
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Bindable {
    }
}
