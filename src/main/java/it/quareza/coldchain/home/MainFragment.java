/*
 * Hosts the home screen: once the shared login model reports success, it starts the app's
 * services, shows network and Bluetooth warning icons, schedules a periodic and a one-time run of
 * CallbackWorker, and shows the latest sensor reading as a single card. Network state comes from a
 * default-network callback registered in onCreate and removed in onDestroy. WorkManager state
 * observers drive the spinner, the status text and whether the current card accepts clicks. A
 * login error sends the user to the login screen, and a false login result saved by that screen
 * resets navigation to a fresh start destination.
 */
package it.quareza.coldchain.home;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import it.quareza.coldchain.R;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.network.ServerError;
import it.quareza.coldchain.api.services.LogService;
import it.quareza.coldchain.data.ISensorDataRepository;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.login.LoginFragment;
import it.quareza.coldchain.login.UserLoginModel;
import it.quareza.coldchain.sensorComunication.CallbackWorker;
import it.quareza.coldchain.sensorComunication.cardview.SensorsCardAdapter;
import it.quareza.coldchain.sensorComunication.cardview.SensorsCards;
import it.quareza.coldchain.sensorComunication.customLib.CustomLib;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getName();

    /**
     * Obtained from the service locator when the fragment object is built; its sensor LiveData
     * feeds the card list only after login succeeds.
     */
    private final ISensorDataRepository sensorDataRepository = SL.sensorDataRepository();
    /**
     * Fragments routing controller
     */
    private NavController navController;
    /**
     * User login model
     */
    private UserLoginModel loginModel;
    /**
     * Home screen view model
     */
    private HomeModel homeModel;

    private Toolbar appToolbar;
    private SensorsCardAdapter adapter;
    /**
     * The adapter holds this same list object, and the sensor observer clears it before adding, so
     * after each emission it holds at most one card.
     */
    private ArrayList<SensorsCards> sensorsCardsArrayList = new ArrayList<>();
    /**
     * Card built from the latest reading, null until a reading with a non-empty sensor name
     * arrives, which is why every work observer checks it before setting its click flag to 1
     * (scheduled or done) or 0 (running).
     */
    private SensorsCards sensorsCards = null;
    private TextView txtMessage;
    /**
     * Written by the network callback, which the system invokes off the main thread, and read on
     * the main thread when login succeeds; volatile keeps that read current.
     */
    private volatile boolean networkAvailable = false;
    /**
     * Set from getBluetoothEnabled when login succeeds; only code 2, an adapter that is present
     * and on, makes it true.
     */
    private boolean bluetoothAvailable = false;
    /** Registered in onCreate and unregistered in onDestroy. */
    private ConnectivityManager.NetworkCallback networkCallback;

    private LogService logService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call back will prevent back button to be pressed, to avoid to return to a wrong screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //The callback is called only when MainFragment view is created, so the only active fragment is MainFragment.
                //When back is pressed, we have to close the activity.
                requireActivity().finish();
            }
        };
        // With this fragment as lifecycle owner, the callback is active only while the fragment is
        // at least started and is removed when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // Get the shared model used through the whole application
        loginModel = new ViewModelProvider(requireActivity()).get(UserLoginModel.class);

        // Scoped to this fragment, unlike the activity-scoped login model, so its flags such as
        // the minimum-build check last only as long as this fragment.
        homeModel = new ViewModelProvider(this).get(HomeModel.class);

        logService = new LogService();

        ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Registering in onCreate lets the flag follow the network across view recreation. If a
        // default network already exists, the system reports it through onAvailable soon after
        // registration, so the flag is false only until then. The callback is kept in a field so
        // onDestroy can unregister the same object.
        connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "The default network is now: " + network);
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "The application no longer has a default network. The last default network was " + network);
                networkAvailable = false;
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d(TAG, "The default network changed capabilities: " + networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d(TAG, "The default network changed link properties: " + linkProperties);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        final RecyclerView recyclerViewCard = view.findViewById(R.id.recyclerViewCard);
        recyclerViewCard.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares the list that the sensor observer edits; that observer is only added
        // in onViewCreated, so the adapter always exists before it fires.
        adapter = new SensorsCardAdapter(getContext(), sensorsCardsArrayList);
        recyclerViewCard.setAdapter(adapter);
        txtMessage = view.findViewById(R.id.sync_status);
        setupToolbar(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up the activity's nav host by id, so navigation goes through the activity-wide
        // controller.
        final NavHostFragment navHostFragment = (NavHostFragment) requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        //The following line is to prevent IDE warnings
        navController = Objects.requireNonNull(navHostFragment).getNavController();


        // The spinner and running text stay on until a work observer reports a scheduled or
        // finished state.
        getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
        txtMessage.setText(getString(R.string.procedure_running));

        // If the login result is not success, the app doesn't allow to the user to continue
        // the navigation on the activity, even pressing the back button his credentials aren't valid
        NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();
        if (navBackStackEntry != null) {
            // A false value resets the back stack by popping up to the graph's start destination,
            // inclusive, and navigating to a fresh copy of it. The reset is posted so that it runs
            // after the pop that showed this view again. Unboxing a null value here would
            // throw a NullPointerException.
            navBackStackEntry.getSavedStateHandle().getLiveData(LoginFragment.LOGIN_SUCCESSFUL).observe(getViewLifecycleOwner(), isLogged -> {
                if (!((boolean) isLogged)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        int mainFragmentId = navController.getGraph().getStartDestinationId();
                        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(mainFragmentId, true).build();
                        navController.navigate(mainFragmentId, null, navOptions);
                    });
                }
            });

        }


        // Refresh navigates to this same destination, pushing a new copy whose onViewCreated runs
        // the whole setup again, including re-enqueuing both workers.
        appToolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.more) {
                navController.navigate(R.id.action_mainFragment_to_preferencesFragment);
                return true;
            }
            if (menuItem.getItemId() == R.id.menu_refresh) {
                navController.navigate(R.id.mainFragment);
                return true;
            }
            return false;
        });

        // Only OK and ERROR are handled; any other status falls through the switch without effect
        // and leaves the spinner showing.
        loginModel.getLoginCredentials().observe(getViewLifecycleOwner(), loginResponse -> {
            switch (loginResponse.status) {
                case OK:

                    // Services start only when no active notification posted by this app has id 4;
                    // if one is found, both service starts are skipped.
                    boolean foreground = true;
                    //check if notification is present
                    NotificationManager manager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    for (StatusBarNotification notification : manager.getActiveNotifications()) {
                        if (notification.getId() == 4) {
                            foreground = false;
                        }
                    }
                    if (foreground) {
                        Intent serviceIntent = new Intent(getContext(), ForegroundService.class);
                        serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
                        ContextCompat.startForegroundService(requireContext(), serviceIntent);


                        Intent i = new Intent(getContext(), AppService.class);
                        requireContext().startService(i);
                    }

                    // The network icon is a warning shown when the flag is false; it reflects the
                    // flag only at this moment and no later callback updates it.
                    if (!networkAvailable) {
                        getView().findViewById(R.id.netLogo).setVisibility(View.VISIBLE);
                    } else {
                        getView().findViewById(R.id.netLogo).setVisibility(View.INVISIBLE);
                    }
                    // Codes from getBluetoothEnabled are 0 for no adapter, 1 for adapter off and 2
                    // for adapter on; the first two are logged to the server as errors and show
                    // the Bluetooth warning icon.
                    int bleEnabled = getBluetoothEnabled();
                    switch (bleEnabled) {
                        case 0:
                            CustomLib.sendLog(logService, getString(R.string.error_log), getString(R.string.bluetooth_not_supp_log), loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), getString(R.string.bluetooth_not_supp_log), TAG, "onViewCreated");
                            bluetoothAvailable = false;
                            getView().findViewById(R.id.bleLogo).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            CustomLib.sendLog(logService, getString(R.string.error_log), getString(R.string.bluetooth_not_on_log), loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), getString(R.string.bluetooth_not_on_log), TAG, "onViewCreated");
                            bluetoothAvailable = false;
                            getView().findViewById(R.id.bleLogo).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            bluetoothAvailable = true;
                            getView().findViewById(R.id.bleLogo).setVisibility(View.INVISIBLE);
                            break;
                    }


                    // Watches the unique work named OneTimeWork, reading only the first entry of
                    // the list; an empty list or null does nothing.
                    WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("OneTimeWork").observe(getViewLifecycleOwner(), workInfos -> {
                        if (workInfos == null || workInfos.isEmpty()) {
                            return;
                        }
                        WorkInfo workInfo = workInfos.get(0);


                        // Succeeded, failed or enqueued hides the spinner, shows the scheduled
                        // text and re-enables card clicks; every other state shows the running
                        // state. Both branches post to the main looper, and each catch logs the
                        // exception instead of crashing, for example when getView() returns null
                        // after the view is gone.
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED || workInfo.getState() == WorkInfo.State.FAILED || workInfo.getState() == WorkInfo.State.ENQUEUED) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                try {
                                    getView().findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                                    txtMessage.setText(getString(R.string.procedure_scheduled));
                                    if (sensorsCards != null) {
                                        sensorsCards.setEnableClick(1);
                                    }

                                } catch (Exception e) {
                                    Log.i(TAG, "run: " + e);
                                }
                            });
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                try {
                                    getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                                    txtMessage.setText(getString(R.string.procedure_running));
                                    if (sensorsCards != null) {
                                        sensorsCards.setEnableClick(0);
                                    }
                                } catch (Exception e) {
                                    Log.i(TAG, "run: " + e);
                                }
                            });
                        }

                    });


                    // Watches the periodic worker; every state change is first logged to the
                    // server with the state name before the screen is updated.
                    WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(CallbackWorker.TAG).observe(getViewLifecycleOwner(), workInfos -> {
                        if (workInfos == null || workInfos.isEmpty()) {
                            return;
                        }
                        WorkInfo workInfo = workInfos.get(0);
                        if (workInfo == null) {
                            return;
                        } else {
                            CustomLib.sendLog(logService, getString(R.string.info_log), getString(R.string.worker_status), loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), workInfo.getState() + " from onViewCreated", TAG, "onViewCreated");
                        }

                        if (workInfo.getState() == WorkInfo.State.RUNNING) {
                            getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                            txtMessage.setText(getString(R.string.procedure_running));
                            if (sensorsCards != null) {
                                sensorsCards.setEnableClick(0);
                            }
                        } else if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                            if (sensorsCards != null) {
                                txtMessage.setText(getString(R.string.procedure_scheduled));
                                sensorsCards.setEnableClick(1);
                            }
                        } else if (workInfo.getState() == WorkInfo.State.CANCELLED) {
                            // A cancelled periodic worker is logged a second time, as an error,
                            // and leaves the screen unchanged.
                            CustomLib.sendLog(logService, getString(R.string.error_log), "WORKER_CANCELLED", loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), workInfo.getState() + " from onViewCreated", TAG, "onViewCreated");

                        }

                    });

                    // Each emission rebuilds the list: it is cleared, the previous card's clicks
                    // are disabled, and a new card is added only when the sensor name is
                    // non-empty, so an empty name leaves the list empty.
                    sensorDataRepository.getSensorProtoData().observe(getViewLifecycleOwner(), sensorData -> {
                        sensorsCardsArrayList.clear();
                        if (sensorsCards != null) {
                            sensorsCards.setEnableClick(0);
                        }
                        Date date;
                        if (!sensorData.getSensor().equals("")) {
                            sensorsCards = new SensorsCards("", "", "", "", "", 0);
                            sensorsCards.setBattery(sensorData.getBattery());
                            sensorsCards.setSensorName(sensorData.getSensor());
                            // An empty timestamp leaves the date field as the constructor set it;
                            // an unparseable one falls back to CustomLib.getDateTime() and prints
                            // the stack trace.
                            if (!sensorData.getTimestamp().equals("")) {
                                try {
                                    date = CustomLib.internalStringToDate(sensorData.getTimestamp());
                                } catch (ParseException e) {
                                    date = CustomLib.getDateTime();
                                    e.printStackTrace();
                                }
                                // MEDIUM date and MEDIUM time in the device's default locale.
                                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                        Locale.getDefault());
                                String strDate = df.format(date);
                                sensorsCards.setDateTime(strDate);
                            }
                            // The temperature is concatenated with the celsius string resource, so
                            // a reading of 4.5 becomes 4.5 followed by that suffix.
                            sensorsCards.setTemperature(sensorData.getTemperature() + getString(R.string.celsius));
                            sensorsCards.setInfo(sensorData.getStatus());
                            InsertDataForRecyclerView(sensorsCards);
                        }

                    });
                    Data.Builder periodicBuilder = new Data.Builder();
                    periodicBuilder.putString("username", loginModel.getUserName());
                    periodicBuilder.putString("workername", CallbackWorker.TAG);

                    // Runs every 15 minutes with a 5-minute flex window, so each run may start in
                    // the last 5 minutes of its period. Under linear backoff, successive retries
                    // wait 10 s, 20 s, 30 s and so on.
                    PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(CallbackWorker.class, 15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES).addTag(CallbackWorker.TAG).setInputData(periodicBuilder.build()).setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS).build();
                    // REPLACE cancels any periodic work already under this name and enqueues the
                    // new request, so each OK emission restarts the schedule with the current
                    // username.
                    WorkManager.getInstance(requireContext()).enqueueUniquePeriodicWork(CallbackWorker.TAG, ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
                    CustomLib.sendLog(logService, getString(R.string.info_log), "WORKER_LAUNCHED", loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), getString(R.string.launched_from_onViewCreated), TAG, "onViewCreated");


                    Data.Builder builder = new Data.Builder();
                    builder.putString("username", loginModel.getUserName());
                    builder.putString("workername", "OneTimeWork");
                    // Cancelling first and then enqueuing with REPLACE leaves only the new request
                    // under OneTimeWork; the worker receives the username and the name it runs
                    // under as input data.
                    WorkManager.getInstance(requireContext()).cancelUniqueWork("OneTimeWork");
                    OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(CallbackWorker.class).addTag("OneTimeWork").setInputData(builder.build()).setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS).build();
                    WorkManager.getInstance(requireContext()).enqueueUniqueWork("OneTimeWork", ExistingWorkPolicy.REPLACE, oneTimeRequest);
                    CustomLib.sendLog(logService, getString(R.string.info_log), getString(R.string.ONE_TIME_WORKER_LAUNCHED), loginModel.getUserName(), CustomLib.dateToString(new Date(System.currentTimeMillis())), getString(R.string.launched_from_onViewCreated), TAG, "onViewCreated");
                    break;

                case ERROR:
                    // If the login result is not success, the app doesn't allow to the user to continue
                    // the navigation on the activity, even pressing the back button his credentials aren't valid
                    navController.navigate(R.id.loginFragment);
                    break;
            }
        });

    }

    /**
     * Called from onCreateView, which runs before onViewCreated sets the menu listener on this
     * toolbar, so appToolbar is non-null by then.
     */
    private void setupToolbar(View view) {
        appToolbar = view.findViewById(R.id.top_app_bar);
        appToolbar.setTitle(getString(R.string.app_name));
    }

    /**
     * Decodes the server error and picks a message: the generic status text when nothing decodes;
     * otherwise the status decides, giving the internal-error text for 500 and the server's own
     * message for any other status.
     */
    private void showError(RequestResult<?> result) {
        ServerError error = SL.errors().decodeError(result);

        String message = getString(R.string.msg_status_error);

        if (error != null) {
            if ("NET05".equals(error.code)) {
                message = getString(R.string.error_network);
            }
            if (error.status == 500) {
                message = getString(R.string.error_internal);
            } else {
                message = error.message;
            }
        }
    }

    /**
     * Check that this app supports required version, otherwise the app must alert the user to update it.
     *
     * @param buildVersion required build version for the backend
     */
    private void checkMinimumBuildVersion(int buildVersion) {
        // The model flag makes this check run once per model instance; it is cleared whether or
        // not the dialog appears.
        if (homeModel.isToCheckMinimumBuildVersion()) {
            // The client's build is taken as 3 and passed to the dialog as the current version, so
            // a required build of 4 or more shows the dialog and 3 or less does nothing.
            if (3 < buildVersion) {
                // Asks user to update client app
                AlertDialog updateDialog = new UpdateDialog()
                        .createDialog(requireActivity(), buildVersion, 3, navController);
                updateDialog.show();
            }
            homeModel.setToCheckMinimumBuildVersion(false);
        }
    }

    /**
     * Unregisters the callback registered in onCreate; both run once per fragment instance, so
     * each registration is paired with one removal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }

    /**
     * Adds to the shared list at once but posts the adapter refresh to the main looper, so the
     * RecyclerView redraws on a later main-thread turn.
     */
    private void InsertDataForRecyclerView(SensorsCards sensors) {
        sensorsCardsArrayList.add(sensors);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> adapter.notifyDataSetChanged());
    }

    /**
     * Returns 0 when the device has no Bluetooth adapter, 1 when it has one that is off, and 2
     * when it is on.
     */
    private int getBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            //Bluetooth not supported
            return 0;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                //Bluetooth OFF
                return 1;
            } else {
                return 2;
            }
        }
    }

}
