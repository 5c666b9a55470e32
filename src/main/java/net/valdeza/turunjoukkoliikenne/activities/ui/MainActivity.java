/*
 * Builds the main window: the layout, the background, the help and reload buttons and the
 * navigation, then loads settings and handles the launch extras. onNewIntent runs the same extras
 * handling for an intent delivered to the running instance. refreshContent is shared by the reload
 * button, the extras handling and the return to the foreground. It refetches the consumer without
 * the cache and sets the title again once the answer arrives. The navigation starts
 * FrontPageActivity or ShoppingActivity as single-top, so an instance already on top receives the
 * choice through onNewIntent.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import api.AppSession;
import app.binding.MainActivityBinding;
import app.dialog.AppPinDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.FrontPageActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import util.AnalyticsTracker;
import util.AppSettings;
import util.BackgroundImageLoader;
import util.LocaleWrapper;

/**
 * The main window after login. AppStartActivity opens it with FAST_LOGIN (signed in from the
 * stored session), RELOAD_TRANSACTIONS (the consumer's data changed) and LANGUAGE_CHANGE_RESTART
 * (restarted for a new language). MainApp calls onAppForegrounded when the app comes back.
 * Its navigation opens the front page, the shop and the consumer's tickets; settings are opened
 * from here as their issue brings them in.
 */
public class MainActivity extends AppCompatActivity {

    private MainActivityBinding binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper so that resources resolve in the chosen
        // language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        binding.toolbarTitle.setText(R.string.app_name);
        // With OFFLINE, Picasso serves the image only from its caches and makes no network
        // request.
        BackgroundImageLoader.load(this, binding.mainBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        binding.helpButton.setOnClickListener(this::openHelp);
        binding.reloadButton.setOnClickListener(v -> refreshContent());
        setupNavigation();
        AppSettings.getInstance().load(this);
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one the
        // activity was created with.
        setIntent(intent);
        handleExtras(intent);
    }

    /** A fast login shows the stored data; a reload or a language restart fetches it anew. */
    private void handleExtras(Intent intent) {
        boolean fastLogin = intent.getBooleanExtra("FAST_LOGIN", false);
        boolean reloadTransactions = intent.getBooleanExtra("RELOAD_TRANSACTIONS", false);
        boolean languageChanged = intent.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
        // Only a fast login with neither of the other flags skips the fetch. FAST_LOGIN alone
        // shows the stored data, while an intent with no extras at all fetches.
        if (reloadTransactions || languageChanged || !fastLogin) {
            refreshContent();
        }
        // A share code the app was started with (AppStartActivity stores it) is redeemed now.
        String shareCode = AppSession.getInstance().getSettings().getShareCode();
        if (shareCode != null && !shareCode.isEmpty()) {
            startActivity(new Intent(this, ReceiveShareCodeActivity.class).putExtra("SHARECODE", shareCode));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(this);
    }

    /**
     * The app came back to the foreground: with the app lock on and its time since the last
     * unlock gone, the PIN is asked again; the consumer's data is brought up to date.
     */
    public void onAppForegrounded() {
        AppSettings settings = AppSettings.getInstance();
        long unlockedAt = AppSession.getInstance().getAccount().getUnlockedAt();
        // The timeout is in minutes: a value of 5 gives 300000 ms, and a value of 0 asks for the
        // PIN on every return.
        long lockAfter = settings.getAppLockTimeout() * 60000L;
        // The lookup by the tag "AppPinDialog" skips the dialog when a fragment with that tag is
        // already present, so a second PIN dialog does not stack on the first.
        if (settings.isAppLockEnabled() && System.currentTimeMillis() - unlockedAt >= lockAfter
                && getSupportFragmentManager().findFragmentByTag("AppPinDialog") == null) {
            AppPinDialog dialog = new AppPinDialog(this, false);
            dialog.showDialog(getSupportFragmentManager(), dialog);
        }
        // The refresh runs whether or not the PIN is asked.
        refreshContent();
    }

    /** Fetches the consumer from the backend and shows the window's content again. */
    public void refreshContent() {
        AppSession.getInstance().fetchWithCallback(response -> {
            // The answer can arrive while the activity is finishing; the views are then left
            // untouched.
            if (!isFinishing()) {
                binding.toolbarTitle.setText(R.string.app_name);
            }
            return true;
        }, AppSession.FORCE_SKIP_CACHE);
    }

    private void openHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("HELP_TOPIC", "main");
        startActivity(intent);
    }

    /** The navigation: the front page, the shop (OPEN_WEBSHOP) and the tickets (OPEN_PURCHASES). */
    private void setupNavigation() {
        // The items are added in code, and their order values 0, 1 and 2 set their order in the
        // bar.
        binding.bottomNavigation.getMenu().add(0, R.id.navigation_frontpage, 0, R.string.navigation_frontpage);
        binding.bottomNavigation.getMenu().add(0, R.id.navigation_shop, 1, R.string.navigation_shop);
        binding.bottomNavigation.getMenu().add(0, R.id.navigation_purchases, 2, R.string.navigation_purchases);
        binding.bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            Intent intent;
            if (item.getItemId() == R.id.navigation_frontpage) {
                intent = new Intent(this, FrontPageActivity.class);
            } else {
                intent = new Intent(this, ShoppingActivity.class);
                // The shop and the tickets both open ShoppingActivity, told apart by this extra.
                intent.putExtra(item.getItemId() == R.id.navigation_shop ? "OPEN_WEBSHOP" : "OPEN_PURCHASES", true);
            }
            // With SINGLE_TOP, an instance already on top gets onNewIntent instead of a new
            // instance being created, and ShoppingActivity then swaps its fragment.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        });
    }
}
