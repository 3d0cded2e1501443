/*
 * Tests a first launch without stored credentials. The app passes the permission prompts and the
 * splash and ends on the login screen. A refused permission instead leads to a dialog that sends
 * the user to the settings and asks again on return.
 */
package it.quareza.coldchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;

import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.login.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void startGoesThroughSplashAndMainToLoginWithoutCredentials() {
        // The service locator is set up by the application before any activity starts.
        assertTrue(SL.isInitialized());
        assertNotNull(SL.settingsRepository());
        MainActivity activity = host.launch();
        // The navigation layout is set only after the permission prompts are answered.
        assertNull("no layout before the permissions", activity.findViewById(R.id.nav_host_fragment));
        host.answerPrompts(true);
        assertNotNull(activity.findViewById(R.id.nav_host_fragment));
        // 1000 ms lets the splash pass; host.screen() becomes the failure message if the screen is
        // wrong.
        host.run(1000);
        assertTrue(host.screen(), host.currentFragment() instanceof LoginFragment);
        // Application's observer applies the stored night mode, follow-system when none is stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void refusedPermissionShowsTheSettingsDialog() {
        MainActivity activity = host.launch();
        host.answerPrompts(false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(activity.findViewById(R.id.nav_host_fragment));

        // Going to the settings asks nothing on the way out, and asks again on the way back.
        ShadowActivity.PermissionsRequest refused = shadowOf(activity).getLastRequestedPermission();
        // Leaving for the settings must not trigger a new request while away, so the last request
        // stays the refused one; coming back makes a new one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        host.away();
        assertSame(refused, shadowOf(activity).getLastRequestedPermission());
        host.back();
        assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
    }
}
