/*
 * Runs the main screen and keeps a Bluetooth icon, a network icon and their notifications in step
 * with system state. onCreate registers a Bluetooth state receiver and a default-network callback,
 * then calls checkRunTimePermission, which either sets the layout or requests permissions under
 * code 10. onRequestPermissionsResult turns refusals into dialogs, asks for background location
 * under code 11 on Android Q and later, or sets the layout. Notification ids 1 (Bluetooth off) and
 * 2 (no network) are posted through CustomLib.sendNotification and cancelled by the matching
 * recovery event. onDestroy undoes both registrations, and onResume re-runs the permission check
 * after a dialog.
 */
package it.quareza.coldchain;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import it.quareza.coldchain.sensorComunication.customLib.CustomLib;

public class MainActivity extends AppCompatActivity {
    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Shows the Bluetooth icon and posts notification 1 when the adapter turns off, and hides the
     * icon and clears notification 1 when it turns on.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields BluetoothAdapter.ERROR, which matches neither case below,
                // so nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only the settled OFF and ON states act; TURNING_OFF and TURNING_ON broadcasts
                // pass through the switch untouched.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Posts notification id 1; the STATE_ON case cancels the same id, so the
                        // two numbers must stay equal.
                        CustomLib.sendNotification(getString(R.string.no_bluetooth_enable),getString(R.string.please_bluetooth_enable),getString(R.string.no_bluetooth_enable), 1, getApplicationContext());

                        // Until the permission check has set the layout, findViewById finds no
                        // icon and setVisibility throws; the catch keeps the broadcast handling
                        // going.
                        try {
                            findViewById(R.id.bleLogo).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case BluetoothAdapter.STATE_ON:
                        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        // Clears the id 1 notification posted when Bluetooth went off; cancelling
                        // an id that is not showing has no effect.
                        notificationManager.cancel(1);
                        try {
                            findViewById(R.id.bleLogo).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        }
    };

    /**
     * Holds the latest permission dialog. It stays null until a refusal builds one, and onResume
     * uses it to decide whether to check permissions again.
     */
    AlertDialog alertDialog = null;

    /**
     * Written from the network callback thread: true after onAvailable, false after onLost, and
     * false until the first callback arrives.
     */
    public boolean networkAvailable = false;
    /** Registered in onCreate and unregistered in onDestroy. */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adapter state changes are received only while this activity exists; the matching
        // unregister is in onDestroy.
        IntentFilter bleFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bleReceiver, bleFilter);

        // Sets the layout now if every permission is held; otherwise the layout waits for
        // onRequestPermissionsResult.
        checkRunTimePermission();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Clears any notification with id 0 each time the activity is created.
        notificationManager.cancel(0);

        // The callback object is also kept in networkCallback so onDestroy can unregister exactly
        // this instance.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Callbacks arrive off the main thread and track only the system default network, so the
        // icon changes are run on the UI thread.
        connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "The default network is now: " + network);
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Clears the id 2 no-network notification that onLost posts.
                notificationManager.cancel(2);

                runOnUiThread(() -> {
                    try {
                        findViewById(R.id.netLogo).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // Set after the icon change is queued, so the flag can change before the icon
                // does.
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "The application no longer has a default network. The last default network was " + network);

                // Posts notification id 2, which onAvailable cancels again when a default network
                // returns.
                CustomLib.sendNotification(getString(R.string.no_internet_connection), getString(R.string.please_internet_connection),getString(R.string.no_internet_connection), 2, getApplicationContext());

                runOnUiThread(() -> {
                    try {
                        findViewById(R.id.netLogo).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                networkAvailable = false;
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // Capability and link changes are only logged; they never touch the icon, the
                // notification or networkAvailable.
                Log.d(TAG, "The default network changed capabilities: " + networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d(TAG, "The default network changed link properties: " + linkProperties);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; without this the receiver and the network
        // callback would outlive the activity.
        unregisterReceiver(bleReceiver);
        ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }

    /**
     * Sets the layout only when all six location and Bluetooth permissions are held and, from
     * Android Q on, background location too; below Q background location is not checked. Otherwise
     * it requests the six under code 10 in the order coarse location, fine location, Bluetooth
     * scan, Bluetooth connect, Bluetooth admin, Bluetooth. That order fixes the grantResults
     * indexes 0 to 5 that onRequestPermissionsResult reads. Background location is left out of
     * this request and asked for alone under code 11 in a second step.
     */
    public void checkRunTimePermission()
    {
        //REQUEST PERMISSIONS
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

                ))
        {
            // Also reached from onResume, and each pass replaces the content view with a fresh
            // layout.
            setContentView(R.layout.activity_main);
        }else {
            // Permission is not granted

            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH
            }, 10);
        }
    }

    /**
     * Handles both request codes from this class: 10 for the six foreground permissions and 11 for
     * background location. For code 10, index 0 is coarse location and index 2 is Bluetooth scan,
     * and a refused coarse location is handled before a refused scan. For example, results
     * {GRANTED, DENIED, DENIED, …} on Android 12 skip the first branch and open the Bluetooth
     * dialog. A refusal of fine location, connect, admin or Bluetooth alone is not checked here
     * and leads on to background location or the layout.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10:
                // An empty result array, as from an interrupted request, skips both refusal
                // branches and reaches the version check further down.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){

                    // A false rationale right after a refusal means the system prompt will no
                    // longer appear, so only the app settings screen can grant the permission.
                    if (!shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permission Required");
                        // Not cancelable, so the dialog closes only through its Settings button.
                        builder.setCancelable(false);
                        builder.setMessage("You have to Allow all permission to access user location");
                        builder.setPositiveButton("Settings",
                                (dialogInterface, i) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    // Coming back from the settings screen resumes the activity,
                                    // and onResume runs the check again because this dialog exists
                                    // and is no longer showing.
                                    startActivityForResult(intent,1001);

                                });

                        // Stored so onResume can tell that a permission dialog was shown.
                        alertDialog = builder.create();
                        alertDialog.show();
                    }else
                    {
                        //permission is denied, now send them to the settings screen ( OR ) Again request for permissions
                        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)
                        {
                            //setup an alert builder
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            // Reached only while coarse location is still denied and the system
                            // prompt can still appear. RETRY relaunches this activity so the
                            // permission check runs again, and EXIT finishes it.
                            builder.setTitle("Second Chance");
                            builder.setMessage("Click RETRY to Set Permissions to Allow\n\nClick EXIT to the Close App")
                                    .setCancelable(false)
                                    .setPositiveButton("RETRY",(dialogInterface, i) -> {

                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // MainActivity in the task before the relaunch.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    })
                                    .setNegativeButton("EXIT",(dialogInterface, i) -> {
                                        //if this button is clicked, close
                                        // current activity
                                        finish();
                                        dialogInterface.cancel();
                                    });

                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }else if(grantResults.length > 0 && grantResults[2] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
                    // Uses the same two-step handling as the location branch, keyed on index 2,
                    // Bluetooth scan. The version check limits it to Android 12 (S) and later, the
                    // release that introduced that permission.
                    if (!shouldShowRequestPermissionRationale(permissions[2]))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permission Required");
                        builder.setCancelable(false);
                        builder.setMessage("You have to Allow all permission to access bluetooth");
                        builder.setPositiveButton("Settings",
                                (dialogInterface, i) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent,1001);

                                });

                        alertDialog = builder.create();
                        alertDialog.show();
                    }else
                    {
                        //permission is denied, now send them to the settings screen ( OR ) Again request for permissions
                        if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED)
                        {
                            //setup an alert builder
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            // Shown only while Bluetooth scan is still denied and the system
                            // prompt can still appear.
                            builder.setTitle("Second Chance");
                            builder.setMessage("Click RETRY to Set Permissions to Allow\n\nClick EXIT to the Close App")
                                    .setCancelable(false)
                                    .setPositiveButton("RETRY",(dialogInterface, i) -> {

                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    })
                                    .setNegativeButton("EXIT",(dialogInterface, i) -> {
                                        //if this button is clicked, close
                                        // current activity
                                        finish();
                                        dialogInterface.cancel();
                                    });

                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Reached only when neither denial above applies.
                    setContentView(R.layout.activity_main);
                } else {

                    // From Q on, background location is asked for only after the code 10 result
                    // showed no coarse-location refusal and, on S and later, no scan refusal. If
                    // it is already held, the layout is set directly.
                    if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)
                    ) {
                        setContentView(R.layout.activity_main);

                    } else {
                        // Requested alone under code 11 as the second step after the foreground
                        // request; its result comes back to the case 11 branch below.
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 11);

                    }
                }

                break;

            // Result of the background location request made from the code 10 branch; index 0 is
            // that single permission.
            case 11:
                // A refusal gets the same settings or second-chance dialogs as code 10. A grant
                // sets the layout, and an empty result sets nothing.
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){

                    if (!shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permission Required");
                        builder.setCancelable(false);
                        builder.setMessage("You have to Allow all permission to access user location");
                        builder.setPositiveButton("Settings",
                                (dialogInterface, i) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));

                                    startActivityForResult(intent,1001);

                                });

                        alertDialog = builder.create();
                        alertDialog.show();
                    }else
                    {
                        //permission is denied, now send them to the settings screen ( OR ) Again request for permissions
                        if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED)
                        {
                            //setup an alert builder
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            // Shown only while background location is still denied and the system
                            // prompt can still appear.
                            builder.setTitle("Second Chance");
                            builder.setMessage("Click RETRY to Set Permissions to Allow\n\nClick EXIT to the Close App")
                                    .setCancelable(false)
                                    .setPositiveButton("RETRY",(dialogInterface, i) -> {

                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    })
                                    .setNegativeButton("EXIT",(dialogInterface, i) -> {
                                        //if this button is clicked, close
                                        // current activity
                                        finish();
                                        dialogInterface.cancel();
                                    });

                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }else if(grantResults.length > 0){
                    // A grant here sets the layout without rechecking the six foreground
                    // permissions.
                    setContentView(R.layout.activity_main);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // alertDialog is null until a refusal dialog is built, so a first launch does not repeat
        // the check onCreate just made. Once set it is never cleared, so every later resume with
        // no dialog on screen runs the check again, for example on return from the settings
        // screen.
        if (alertDialog != null && !alertDialog.isShowing()) {
            // If the permissions are now held this sets the layout; if not, it requests them again
            // under code 10.
            checkRunTimePermission();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // No check here: the permission prompt and the settings screen themselves pause the
        // activity, and onResume checks again on the way back.
    }

}
