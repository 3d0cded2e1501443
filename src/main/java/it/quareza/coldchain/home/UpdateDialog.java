/*
 * Builds a non-cancelable alert showing the required and current build numbers; its only button
 * navigates to the update screen and then dismisses the dialog.
 */
package it.quareza.coldchain.home;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;

import it.quareza.coldchain.R;

public class UpdateDialog {

    public AlertDialog createDialog(Activity activity, int reqVer, int curVer, NavController navController) {
        return new AlertDialog.Builder(activity).setCancelable(false).setIcon(R.drawable.ic_baseline_error_24)
                .setMessage(activity.getString(R.string.msg_update_app, String.valueOf(reqVer), String.valueOf(curVer)))
                .setTitle(R.string.msg_update_app_title)
                .setPositiveButton(R.string.btn_update, (dialog, which) -> {
                    navController.navigate(R.id.updateFragment);
                    dialog.dismiss();
                }).create();
    }
}
