package it.quareza.coldchain.settings;

import androidx.lifecycle.ViewModel;

/**
 * An empty ViewModel that keeps no state and has no behaviour.
 */
public class PreferencesModel extends ViewModel {
}
