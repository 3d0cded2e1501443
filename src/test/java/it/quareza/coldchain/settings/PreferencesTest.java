package it.quareza.coldchain.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.R;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.home.MainFragment;
import it.quareza.coldchain.home.UpdateDialog;
import it.quareza.coldchain.login.LoginFragment;
import it.quareza.stubs.server.ColdChainServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PreferencesTest extends AppTest {

    private String text(int id) {
        return ((TextView) host.currentFragment().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        host.currentFragment().getView().findViewById(id).performClick();
        host.run(200);
    }

    private void openPreferences() {
        storedCredentials();
        host.launchAndAccept();
        assertTrue(host.currentFragment() instanceof MainFragment);
        ((Toolbar) host.currentFragment().getView().findViewById(R.id.top_app_bar)).getMenu().performIdentifierAction(R.id.more, 0);
        host.run(200);
        assertTrue(host.currentFragment() instanceof PreferencesFragment);
    }

    private static final Intent STORE_PAGE = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.quareza.coldchain"));

    private void assertStorePageOpened() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(STORE_PAGE.getAction(), started.getAction());
        assertEquals(STORE_PAGE.getData(), started.getData());
    }

    @Test
    public void preferencesShowTheUserAndLogoutLeadsToLogin() {
        openPreferences();
        assertEquals("Cold Chain v1.0.2", text(R.id.appVersion));
        assertEquals(USER, text(R.id.user));
        assertEquals("Automatic", text(R.id.labelCurrentTheme));
        click(R.id.btnLogout);
        host.run(500);
        assertTrue(host.screen(), host.currentFragment() instanceof LoginFragment);
        assertEquals("", SL.settingsRepository().getLoginClientId());
        assertEquals("", SL.settingsRepository().getLoginClientSecret());
    }

    @Test
    public void themeChoiceIsSavedAndAppliedToTheApp() {
        openPreferences();
        click(R.id.buttonTheme);
        assertTrue(host.currentFragment() instanceof PreferencesThemeFragment);
        // The dialog shows the stored mode (none: automatic) before the user picks one.
        host.run(1000);
        assertTrue(((RadioButton) host.currentFragment().getView().findViewById(R.id.radio_mode_auto)).isChecked());
        // Each choice recreates the activity in the new mode, with the dialog still open.
        host.currentFragment().getView().findViewById(R.id.radio_mode_night).performClick();
        host.run(1000);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, (int) SL.settingsRepository().getAppNightMode().getValue());
        assertTrue(host.currentFragment() instanceof PreferencesThemeFragment);
        host.currentFragment().getView().findViewById(R.id.radio_mode_day).performClick();
        host.run(1000);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        click(R.id.closeDialogButton);
        assertTrue(host.currentFragment() instanceof PreferencesFragment);
        assertEquals("Day", text(R.id.labelCurrentTheme));
    }

    @Test
    public void privacyShowsThePolicyPageOfTheServer() throws Exception {
        host.launchAndAccept();
        host.activity().findViewById(R.id.buttonPrivacy).performClick();
        host.run(200);
        assertTrue(host.currentFragment() instanceof PolicyFragment);
        WebView web = host.currentFragment().getView().findViewById(R.id.policy_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:" + ColdChainServer.PORT + ColdChainServer.POLICY_PATH, url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));

        Toolbar toolbar = host.currentFragment().getView().findViewById(R.id.policy_top_app_bar);
        assertEquals("Informativa privacy", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        host.activity().findViewById(R.id.policy_top_app_bar);
        View up = toolbar.getChildAt(0) instanceof TextView ? toolbar.getChildAt(1) : toolbar.getChildAt(0);
        up.performClick();
        host.run(200);
        assertTrue(host.currentFragment() instanceof LoginFragment);
    }

    @Test
    public void updateOpensTheStorePageFromPreferencesAndFromTheUpdateDialog() {
        openPreferences();
        click(R.id.buttonPrivacy);
        assertTrue(host.currentFragment() instanceof PolicyFragment);
        host.activity().getOnBackPressedDispatcher().onBackPressed();
        host.run(200);
        ((Toolbar) host.currentFragment().getView().findViewById(R.id.top_app_bar)).getMenu().performIdentifierAction(R.id.more, 0);
        host.run(200);
        click(R.id.buttonUpdate);
        assertStorePageOpened();

        NavHostFragment nav = (NavHostFragment) host.activity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        AlertDialog dialog = new UpdateDialog().createDialog(host.activity(), 4, 3, nav.getNavController());
        dialog.show();
        host.run(50);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("4"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertFalse(dialog.isShowing());
        assertStorePageOpened();
    }
}
