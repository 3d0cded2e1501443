/*
 * Shows a splash layout and, 400 ms after its view is created, navigates to the main screen
 * through the activity's nav controller; destroying the fragment first drops that pending
 * navigation.
 */
package it.quareza.coldchain.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import it.quareza.coldchain.R;

import java.util.Objects;

/**
 * Shows the splash screen and then opens main fragment.
 */
public class SplashFragment extends Fragment {

    private NavController navController;
    private Handler delayHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final NavHostFragment navHostFragment = (NavHostFragment) requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = Objects.requireNonNull(navHostFragment).getNavController();

        // The handler is kept in a field so onDestroy can remove the delayed navigation; without
        // that, it could still run after the fragment is destroyed.
        delayHandler = new Handler(Looper.getMainLooper());
        //Navigation to main fragment is delayed for graphic purpose(splash screen)
        delayHandler.postDelayed(this::showMainFragment, 400);
    }

    @Override
    public void onDestroy() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Goes through the splash-to-main action, so any navigation options the graph defines on that
     * action apply.
     */
    private void showMainFragment() {
        navController.navigate(R.id.action_splashFragment_to_mainFragment);
    }

}
