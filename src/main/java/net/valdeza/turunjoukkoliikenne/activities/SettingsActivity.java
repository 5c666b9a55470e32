/*
 * Hosts one settings fragment, chosen on first creation: SettingsFragment for a virtual user,
 * RegisteredUserSettingsFragment otherwise. A local RELOAD_USER broadcast or a configuration
 * change recreates the activity, which reruns the locale wrapping. The app state manager is
 * refreshed on each start. The reload receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives as long as this instance.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.booking.RegisteredUserSettingsFragment;
import app.booking.SettingsFragment;

import net.payiq.kilpilahti.R;

import state.AppStateManager;

import app.user.NetworkStatus;

import util.LocaleWrapper;
import util.StatusBarUtils;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Any RELOAD_USER broadcast recreates the screen; the intent's content is not read.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            recreateActivity();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Recreating reruns attachBaseContext, so the new configuration is applied through the locale
     * wrapper.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreateActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Listen to user reload signal
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(reloadReceiver, new IntentFilter("RELOAD_USER"));

        // Only on first creation. After recreation, the fragment manager restores the existing
        // fragment under the same tag.
        if (savedInstanceState == null) {

            NetworkStatus networkStatus = NetworkStatus.getInstance();
            Fragment startFragment;
            if (networkStatus.isVirtualUser()) {
                startFragment = SettingsFragment.newInstance();
            } else {
                startFragment = RegisteredUserSettingsFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, startFragment, "NativeSettingsFragment")
                    .commit();
            // commit only schedules the transaction, so arguments set here are in place before the
            // fragment is attached.
            startFragment.setArguments(getIntent().getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, so a recreated instance leaves no
        // stale receiver behind.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(reloadReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start, including after a recreate.
        AppStateManager.getInstance().refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void recreateActivity() {
        SettingsActivity.this.recreate();
    }

}
