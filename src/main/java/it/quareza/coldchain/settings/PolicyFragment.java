/*
 * Shows the privacy policy page in a WebView inside a fragment with its own toolbar. onCreateView
 * inflates the layout, titles the toolbar, builds the page address from two string resources and
 * loads it without cache. onViewCreated then binds that toolbar to the navigation controller, so
 * its up button follows the navigation graph. Links clicked in the page keep loading inside the
 * same WebView.
 */
package it.quareza.coldchain.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import it.quareza.coldchain.R;

import java.util.Objects;

public class PolicyFragment extends Fragment {

    private Toolbar appToolbar;
    private NavController navController;

    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.policy_fragment_layout, container, false);

        // Must run here, because onViewCreated later uses appToolbar, and onViewCreated is only
        // called after onCreateView has returned.
        setupToolbar(view);

        // The address is base_url followed directly by policy_path, with no separator inserted
        // between them.
        String url = requireContext().getResources().getString(R.string.base_url) +
                requireContext().getResources().getString(R.string.policy_path);

        webView = view.findViewById(R.id.policy_webview);
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavHostFragment navHostFragment =
                (NavHostFragment) requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // requireNonNull throws if the activity holds no fragment with the nav_host_fragment id.
        navController = Objects.requireNonNull(navHostFragment).getNavController();

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();

        NavigationUI.setupWithNavController(
                appToolbar, navController, appBarConfiguration);
    }

    private void setupToolbar(@NonNull View view) {
        appToolbar = view.findViewById(R.id.policy_top_app_bar);
        appToolbar.setTitle("Informativa privacy");
    }

    private static class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView load the requested link itself rather than passing
            // it to another app.
            return false;
        }
    }
}
