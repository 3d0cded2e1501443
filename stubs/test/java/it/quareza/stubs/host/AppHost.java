/*
 * Stand-in for the phone that runs the app: starts it under Robolectric as the launcher does,
 * answers the permission prompts as a user would, reports the network to the app's callbacks as
 * Android does (on a thread of its own), and lets the main looper's clock run while the app's
 * own threads work.
 */
package it.quareza.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import it.quareza.coldchain.MainActivity;
import it.quareza.coldchain.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AppHost {
    /** Every permission that MainActivity asks for. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    private final Set<ConnectivityManager.NetworkCallback> told = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private ActivityController<MainActivity> controller;
    /** The activity last created: a theme change recreates it. */
    private MainActivity current;
    private ShadowActivity.PermissionsRequest answered;

    /** Starts MainActivity as the launcher does, on a phone with Bluetooth on. */
    public MainActivity launch() {
        bluetooth(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (activity instanceof MainActivity) {
                    current = (MainActivity) activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    public MainActivity activity() {
        return current;
    }

    /** The user leaves the app for another one, such as the system settings. */
    public void away() {
        controller.pause().stop();
    }

    /** The user comes back to the app. */
    public void back() {
        controller.restart().resume();
    }

    /** Android destroys the activity once it has finished. */
    public void destroy() {
        controller.pause().stop().destroy();
    }

    /** Starts the app and accepts each permission prompt, then lets the splash pass. */
    public MainActivity launchAndAccept() {
        launch();
        answerPrompts(true);
        run(1000);
        return activity();
    }

    /**
     * Answers the permission prompts that are open, as a user who accepts (or refuses) them.
     */
    public void answerPrompts(boolean accept) {
        ShadowActivity shadow = shadowOf(activity());
        ShadowActivity.PermissionsRequest request;
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, accept ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (accept) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            run(50);
        }
    }

    /** Turns the phone's Bluetooth on or off, telling the apps as Android does. */
    public void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        if (controller != null) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        }
    }

    /** The phone loses or gets back its network, telling every default-network callback. */
    public void network(boolean available) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            told.add(callback);
            onConnectivityThread(() -> {
                if (available) {
                    callback.onAvailable(network);
                } else {
                    callback.onLost(network);
                }
            });
        }
    }

    /** Android calls the network callbacks on its connectivity thread, not the main one. */
    private static void onConnectivityThread(Runnable report) {
        Thread thread = new Thread(report, "ConnectivityThread");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets ms of the main looper's clock pass in small steps, giving the app's other threads time
     * to work between them.
     */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    /** Runs until the condition holds, failing after maxMs of the main looper's clock. */
    public void runUntil(BooleanSupplier condition, long maxMs, String what) {
        for (long t = 0; t < maxMs; t += 10) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Not reached in " + maxMs + " ms: " + what + "\nScreen: " + screen());
        }
    }

    private void step() {
        reportNetwork();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Android tells each new default-network callback of the network in use. */
    private void reportNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return;
        }
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            if (told.add(callback)) {
                onConnectivityThread(() -> callback.onAvailable(network));
            }
        }
    }

    /** The fragment shown by the nav host, or null before the layout is set. */
    public Fragment currentFragment() {
        NavHostFragment host = (NavHostFragment) activity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (host == null) {
            return null;
        }
        java.util.List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The screen's name and the texts it shows. */
    public String screen() {
        Fragment fragment = currentFragment();
        StringBuilder sb = new StringBuilder(fragment == null ? activity().getClass().getSimpleName() : fragment.getClass().getSimpleName());
        View root = fragment != null && fragment.getView() != null ? fragment.getView() : activity().getWindow().getDecorView();
        texts(root, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            sb.append("\n  [").append(((TextView) view).getHint()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

}
