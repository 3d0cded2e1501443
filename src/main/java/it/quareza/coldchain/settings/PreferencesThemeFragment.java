/*
 * A dialog that lets the user pick a day, night or system-following theme with a radio group, and
 * stores each choice through the settings repository. The stored mode is observed on the view
 * lifecycle and checked into the group, so the dialog opens with the saved choice selected. Every
 * change of selection starts a new save. The window is set up without a title or background,
 * centred, and full width.
 */
package it.quareza.coldchain.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import it.quareza.coldchain.R;
import it.quareza.coldchain.di.SL;

public class PreferencesThemeFragment extends DialogFragment {

    private RadioGroup typeGroup;

    View buttonClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preferences_theme_layout, container, false);

        buttonClose = view.findViewById(R.id.closeDialogButton);
        buttonClose.setOnClickListener(e -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });

        typeGroup = view.findViewById(R.id.themeGroup);
        // RadioGroup.check in the observer below also fires this listener, so restoring the saved
        // choice also saves it again.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the day or night button, including the auto button, maps
            // to following the system setting.
            int mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            if(checkedId == R.id.radio_mode_day) {
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (checkedId == R.id.radio_mode_night) {
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // Each change observes its own save result. A false result is only logged, and the
            // radio selection stays as chosen.
            SL.settingsRepository().saveAppNightMode(mode)
                    .observe(getViewLifecycleOwner(),
                            resp -> {
                                if (!resp)
                                    Log.e("PreferencesTheme", "Cannot save app night mode pref");
                            }
                    );
        });

        // This mapping is the reverse of the listener above: NO checks day, YES checks night, and
        // any other value checks auto.
        SL.settingsRepository().getAppNightMode().observe(getViewLifecycleOwner(), nightTheme -> {
            int resId;
            if(nightTheme == AppCompatDelegate.MODE_NIGHT_NO) {
                resId = R.id.radio_mode_day;
            } else if (nightTheme == AppCompatDelegate.MODE_NIGHT_YES) {
                resId = R.id.radio_mode_night;
            } else {
                resId = R.id.radio_mode_auto;
            }

            typeGroup.check(resId);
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
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This dialog is centred, unlike the preferences dialog, which is pinned to the top.
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Set in onResume, once the dialog window exists, so the dialog spans the full screen
            // width.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
