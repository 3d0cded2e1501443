/*
 * Shows the settings dialog: the app name and version, the signed-in user name, and entries for
 * logout, the privacy policy, the update screen and the theme picker. onCreate takes the login
 * model from the activity scope, so this dialog shares one instance with the activity's other
 * fragments. onCreateView finds the navigation controller and wires each entry to it. Logout
 * results and the theme label come from LiveData observed on the view lifecycle, so updates stop
 * when the view is destroyed. onCreateDialog and onResume turn the window into a full-width,
 * untitled panel fixed to the top of the screen.
 */
package it.quareza.coldchain.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;

import it.quareza.coldchain.R;
import it.quareza.coldchain.api.network.ServerError;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.login.UserLoginModel;

import java.util.Objects;

public class PreferencesFragment extends DialogFragment {

    private TextView currentTheme;
    private View logout;
    private View update;
    private View privacy;
    private View themeSelect;

    private TextView username;
    private View close;

    private TextView version;
    private TextView role;

    private NavController navController;
    private UserLoginModel loginViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProvider keyed on the activity returns the same UserLoginModel to every
        // fragment of that activity, so the user name and logout state are shared.
        loginViewModel = new ViewModelProvider(requireActivity()).get(UserLoginModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferences_layout, container, false);

        NavHostFragment navHostFragment = (NavHostFragment) requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = Objects.requireNonNull(navHostFragment).getNavController();

        close = view.findViewById(R.id.closeDialogButton);
        close.setOnClickListener(e -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });

        version = view.findViewById(R.id.appVersion);
        // With development_device set to true, the label reads the app name followed by " v1.0.2
        // (TEST)"; otherwise the suffix is just " v1.0.2".
        version.setText(new StringBuilder()
                .append(getString(R.string.app_name))
                .append(" v")
                .append("1.0.2")
                .append(getResources().getBoolean(R.bool.development_device) ? " (TEST)": "")
                .toString());

        username = view.findViewById(R.id.user);
        username.setText(loginViewModel.getUserName());

        role = view.findViewById(R.id.roleLabel);

        logout = view.findViewById(R.id.btnLogout);
        // Each click calls logout() again and adds a new observer to the LiveData it returns, tied
        // to this view's lifecycle.
        logout.setOnClickListener(e ->
                loginViewModel.logout().observe(getViewLifecycleOwner(), result -> {
                    switch (result.status) {
                        case IN_PROGRESS:
                            // The button stays disabled while the request runs, so it cannot start
                            // another logout until a result arrives.
                            logout.setEnabled(false);
                            break;
                        case OK:
                            logout.setEnabled(true);
                            // On success, the dialog closes and the app goes to mainFragment.
                            dismiss();
                            navController.navigate(R.id.mainFragment);
                            break;
                        case ERROR:
                            {
                                logout.setEnabled(true);

                                ServerError err = SL.errors().decodeError(result);
                                // Only the server code NET03 shows the login error text. Any other
                                // code, or a null decoded error, shows the network error text.
                                String errorMsg = err != null && "NET03".equals(err.code) ?
                                        getString(R.string.error_login) : getString(R.string.error_network);
                                // Shown on the activity, which stays when this dialog closes.
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG).show();
                                // Failure ends the same way as success: the dialog closes and the
                                // app returns to mainFragment.
                                dismiss();
                                navController.navigate(R.id.mainFragment);
                            }
                            break;
                    }
                }));

        privacy = view.findViewById(R.id.buttonPrivacy);
        // Navigating by action id resolves the action from the current destination, so these
        // entries work only while this dialog is the current destination.
        privacy.setOnClickListener(e -> navController.navigate(R.id.action_preferencesFragment_to_policyFragment));

        update = view.findViewById(R.id.buttonUpdate);
        update.setOnClickListener(e -> navController.navigate(R.id.action_preferencesFragment_to_updateFragment));

        themeSelect = view.findViewById(R.id.buttonTheme);
        themeSelect.setOnClickListener(e -> {
            navController.navigate(R.id.action_preferencesFragment_to_themeFragment);
        });

        currentTheme = view.findViewById(R.id.labelCurrentTheme);
        // Tapping the current theme label opens the same theme picker as the button.
        currentTheme.setOnClickListener(e -> {
            navController.navigate(R.id.action_preferencesFragment_to_themeFragment);
        });

        // MODE_NIGHT_NO shows the day label and MODE_NIGHT_YES shows the night label; any other
        // stored value, including follow-system, shows auto.
        SL.settingsRepository().getAppNightMode().observe(getViewLifecycleOwner(), nightTheme -> {
            int resId;
            if(nightTheme == AppCompatDelegate.MODE_NIGHT_NO) {
                resId = R.string.theme_select_day;
            } else if (nightTheme == AppCompatDelegate.MODE_NIGHT_YES) {
                resId = R.string.theme_select_night;
            } else {
                resId = R.string.theme_select_auto;
            }

            currentTheme.setText(resId);
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title has to happen here, before the dialog receives its content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // The transparent background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is pinned to the top of the screen and centred horizontally.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Applied in onResume, once the dialog window exists, to make it full width.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height follows the content, so the panel only takes up as much room as its
            // entries need.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
