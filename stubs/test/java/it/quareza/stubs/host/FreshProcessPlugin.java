/*
 * Stand-in for what a device gives each start of the app under Robolectric: a new process, with
 * nothing kept in memory from the last run, and Android's keystore (AndroidKeyStoreProvider).
 * Registered in META-INF/services and run before each Application is created.
 */
package it.quareza.stubs.host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Security;
import java.util.Collection;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The service locator and WorkManager keep one instance per process.
            Class<?> locator = Class.forName("it.quareza.coldchain.di.SL", true, loader);
            set(locator, "initialized", false);
            for (String name : new String[]{"sServicesInstances", "sServicesImplementationsMapping"}) {
                ((Map<?, ?>) field(locator, name).get(null)).clear();
            }
            // AppCompat keeps the night mode and the delegates of the live activities.
            Class<?> appCompat = Class.forName("androidx.appcompat.app.AppCompatDelegate", true, loader);
            set(appCompat, "sDefaultNightMode", -100);
            ((Collection<?>) field(appCompat, "sActivityDelegates").get(null)).clear();
            Class<?> workManager = Class.forName("androidx.work.impl.WorkManagerImpl", true, loader);
            set(workManager, "sDelegatedInstance", null);
            set(workManager, "sDefaultInstance", null);
            // Each DataStore property keeps its instance for the process.
            for (String name : new String[]{"it.quareza.coldchain.data.SettingsDataStoreKt",
                    "it.quareza.coldchain.data.SensorDataRepositoryKt",
                    "it.quareza.coldchain.data.SensorDataObjectKt"}) {
                for (Field delegate : Class.forName(name, true, loader).getDeclaredFields()) {
                    if (Modifier.isStatic(delegate.getModifiers()) && delegate.getName().endsWith("$delegate")) {
                        delegate.setAccessible(true);
                        Object singleton = delegate.get(null);
                        set(singleton, "INSTANCE", null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start a fresh app process", e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        field(target.getClass(), name).set(target, value);
    }
}
