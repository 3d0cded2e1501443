/*
 * Tests the login screen by working its views directly. type fills the username and password
 * fields and taps the login button. snackbar returns the Material snackbar text, or null while
 * none is shown. tokenRequests counts the token POSTs the test server recorded. The tests cover
 * field validation, a refused password, an accepted password stored encrypted, back presses on the
 * login screen, and login with the server stopped.
 */
package it.quareza.coldchain.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.R;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.home.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    private void type(String username, String password) {
        ((EditText) host.activity().findViewById(R.id.username)).setText(username);
        ((EditText) host.activity().findViewById(R.id.psw)).setText(password);
        host.activity().findViewById(R.id.buttonLogin).performClick();
    }

    private String snackbar() {
        TextView text = host.activity().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private long tokenRequests() {
        // startsWith also counts requests whose recorded line carries more after the path.
        return server.requests().stream().filter(r -> r.startsWith("POST /api/m/auth/token")).count();
    }

    @Test
    public void loginChecksFieldsRefusesWrongPasswordAndStoresTheAcceptedOne() {
        host.launchAndAccept();
        assertTrue(host.currentFragment() instanceof LoginFragment);

        // Each empty field is refused on the device with an error on that field. After 200 ms no
        // token request has been sent.
        type("", PASSWORD);
        assertEquals(host.activity().getString(R.string.login_username_error),
                ((EditText) host.activity().findViewById(R.id.username)).getError().toString());
        type(USER, "");
        assertEquals(host.activity().getString(R.string.login_password_error),
                ((EditText) host.activity().findViewById(R.id.psw)).getError().toString());
        host.run(200);
        assertEquals(0, tokenRequests());

        type(USER, "wrong");
        host.runUntil(() -> snackbar() != null, 3000, "login refused");
        assertEquals(host.activity().getString(R.string.error_login), snackbar());
        // A wrong password costs exactly one token request and leaves the stored client id empty.
        assertEquals(1, tokenRequests());
        assertEquals("", SL.settingsRepository().getLoginClientId());

        type(USER, PASSWORD);
        // Waiting for a log record as well as MainFragment ensures that a feed upload has happened
        // before its token is checked.
        host.runUntil(() -> host.currentFragment() instanceof MainFragment
                && server.logRecords().size() > 0, 5000, "main screen after login");
        assertEquals(USER, SL.settingsRepository().getLoginClientId());
        assertEquals(PASSWORD, SL.settingsRepository().getLoginClientSecret());
        String token = SL.settingsRepository().getAccessToken();
        assertFalse(token.isEmpty());

        // Stored encrypted: neither the keys nor the values are readable in the preferences file.
        SharedPreferences raw = RuntimeEnvironment.getApplication().getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
        assertFalse(raw.getAll().isEmpty());
        assertFalse(raw.contains("preference_client_id"));
        assertFalse(raw.getAll().containsValue(USER));
        assertFalse(raw.getAll().containsValue(PASSWORD));

        // The next feed upload carries the new token.
        assertTrue(server.requests().toString(), server.requests().contains("POST /feeds/log.json Bearer " + token));
    }

    @Test
    public void backOnTheLoginScreenBringsItBack() {
        host.launchAndAccept();
        NavController nav = NavHostFragment.findNavController(host.currentFragment());
        // Three back presses in a row must each end on the login screen. The back stack must never
        // grow past 4 entries, and the activity must stay open.
        for (int i = 0; i < 3; i++) {
            host.activity().getOnBackPressedDispatcher().onBackPressed();
            host.runUntil(() -> host.currentFragment() instanceof LoginFragment, 3000, "login screen after back " + i);
            assertTrue(nav.getCurrentBackStack().getValue().toString(), nav.getCurrentBackStack().getValue().size() <= 4);
        }
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void loginWithoutServerShowsTheNetworkError() {
        host.launchAndAccept();
        // The server is stopped after launch, so the token request fails at the network level.
        // That gives error_network rather than error_login, and the button is enabled again.
        server.stop();
        type(USER, PASSWORD);
        host.runUntil(() -> snackbar() != null, 3000, "network error");
        assertEquals(host.activity().getString(R.string.error_network), snackbar());
        assertTrue(host.currentFragment() instanceof LoginFragment);
        assertNotNull(host.activity().findViewById(R.id.buttonLogin));
        assertTrue(host.activity().findViewById(R.id.buttonLogin).isEnabled());
    }
}
