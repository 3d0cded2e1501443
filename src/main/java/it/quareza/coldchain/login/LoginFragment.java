/*
 * Shows a username and password form, checks that both are filled in, and logs in through the
 * activity-scoped UserLoginModel, showing each status on the login button. The result goes back to
 * the screen that opened this one through a LOGIN_SUCCESSFUL flag in the previous back stack
 * entry's SavedStateHandle. The flag is set to false when the view is created and to true on
 * success, just before popping back. Two other buttons open the test and policy screens.
 * onCreateView must find the views before onViewCreated attaches listeners to them.
 */
package it.quareza.coldchain.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;

import it.quareza.coldchain.R;
import it.quareza.coldchain.api.network.ServerError;
import it.quareza.coldchain.di.SL;

import java.util.Objects;

public class LoginFragment extends Fragment
{

    /**
     * Key under which the login outcome is stored in the previous back stack entry's saved state.
     */
    public static String LOGIN_SUCCESSFUL = "LOGIN_SUCCESSFUL";

    private Button btnLogin;
    private Button btnPrivacy;
    private Button btnTest;
    private EditText usernameEditText;
    private EditText pswEditText;

    private NavController navController;
    private UserLoginModel viewModel;
    private SavedStateHandle savedStateHandle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares one UserLoginModel with the activity's
        // other fragments and keeps it when the fragment is recreated.
        viewModel = new ViewModelProvider(requireActivity()).get(UserLoginModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_layout, container, false);
        usernameEditText = view.findViewById(R.id.username);
        pswEditText = view.findViewById(R.id.psw);
        btnLogin = view.findViewById(R.id.buttonLogin);
        btnPrivacy = view.findViewById(R.id.buttonPrivacy);
        btnTest= view.findViewById(R.id.buttonTest);
        TextView versionView = view.findViewById(R.id.appVersion);
        // The " (TEST)" suffix appears only when the development_device boolean resource is true.
        versionView.setText("v1.0.2" + (getResources().getBoolean(R.bool.development_device) ? " (TEST)" : ""));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // requireNonNull throws if this is the first destination, because there is then no earlier
        // entry to report to.
        savedStateHandle = Objects.requireNonNull(Navigation.findNavController(view).getPreviousBackStackEntry()).getSavedStateHandle();
        // Resetting to false means the caller sees a failure unless the OK branch below runs.
        savedStateHandle.set(LOGIN_SUCCESSFUL, false);
        navController = Objects.requireNonNull((NavHostFragment) requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        btnLogin.setOnClickListener(v -> {
            final String username = usernameEditText.getText().toString();
            final String password = pswEditText.getText().toString();

            // The username is checked first, and the early return means only one field error shows
            // at a time; clearing the error removes one left by an earlier attempt.
            if (username.isEmpty()) {
                usernameEditText.setError(getString(R.string.login_username_error));
                return;
            } else {
                usernameEditText.setError(null);
            }
            if (password.isEmpty()) {
                pswEditText.setError(getString(R.string.login_password_error));
                return;
            } else {
                pswEditText.setError(null);
            }
            hideKeyboard(view);
            // Each click starts a new login with a new observer tied to the view lifecycle, so the
            // observer is removed when the view is destroyed.
            viewModel.login(username, password).observe(getViewLifecycleOwner(), result -> {
                switch (result.status) {
                    case ERROR:
                        final ServerError error = SL.errors().decodeError(result);
                        // Only a decoded error with code NET03 picks the login-failure message;
                        // any other code, or a null decode, falls back to the network message.
                        final String errorMessage = error != null && "NET03".equals(error.code) ?
                                getString(R.string.error_login) : getString(R.string.error_network);
                        Snackbar.make(btnLogin, errorMessage, Snackbar.LENGTH_SHORT).show();
                        // Re-enables the button that IN_PROGRESS disabled, so the user can retry.
                        btnLogin.setEnabled(true);
                        btnLogin.setText(R.string.login_button);
                        break;
                    case IN_PROGRESS:
                        // Disabling the button blocks repeat clicks while a request runs.
                        btnLogin.setEnabled(false);
                        btnLogin.setText(R.string.loading);
                        break;
                    case OK:
                        // Set before popping so the previous destination reads true when it
                        // resumes.
                        savedStateHandle.set(LOGIN_SUCCESSFUL, true);
                        navController.popBackStack();
                        break;
                }
            });
        });
        btnTest.setOnClickListener(v -> navController.navigate(R.id.testFragment));
        btnPrivacy.setOnClickListener(v -> navController.navigate(R.id.policyFragment));
    }

    private void hideKeyboard(final View view) {
        final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
