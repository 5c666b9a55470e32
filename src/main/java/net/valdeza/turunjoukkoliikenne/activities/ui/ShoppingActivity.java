/*
 * Picks one fragment from the intent extras and places it in the container, both for the starting
 * intent and for any later intent delivered while this activity is on top. The toolbar title
 * follows the choice. The reload button acts only when the shown fragment is a WebShopFragment.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.ActivityShoppingBinding;
import app.booking.DisputeFragment;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;

/**
 * The shop (OPEN_WEBSHOP) and the consumer's tickets (OPEN_PURCHASES); with DISPUTE_ID it holds
 * the dispute form of that purchase, which closes the screen when done.
 */
public class ShoppingActivity extends AppCompatActivity {
    private ActivityShoppingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShoppingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        binding.helpButton.setOnClickListener(v -> {
            Intent help = new Intent(this, HelpActivity.class);
            help.putExtra("HELP_TOPIC", "shop");
            startActivity(help);
        });
        binding.reloadButton.setOnClickListener(v -> {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof WebShopFragment) {
                ((WebShopFragment) shown).reload();
            }
        });
        // On recreation the fragment manager restores the shown fragment itself, so show runs only
        // on a fresh start.
        if (savedInstanceState == null) {
            show(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        Fragment fragment;
        String disputeId = intent.getStringExtra("DISPUTE_ID");
        // DISPUTE_ID wins over the mode extras. With neither DISPUTE_ID nor OPEN_PURCHASES the
        // shop is shown, as it is for an intent carrying only OPEN_WEBSHOP.
        if (disputeId != null) {
            fragment = DisputeFragment.newInstance(disputeId);
            binding.toolbarTitle.setText(R.string.ticket_dispute);
        } else if (intent.getBooleanExtra("OPEN_PURCHASES", false)) {
            fragment = WebShopFragment.newInstance(WebShopFragment.MODE_PURCHASES);
            binding.toolbarTitle.setText(R.string.navigation_purchases);
        } else {
            fragment = WebShopFragment.newInstance(WebShopFragment.MODE_SHOP);
            binding.toolbarTitle.setText(R.string.navigation_shop);
        }
        // replace drops the previous fragment, and commitNow runs the transaction at once instead
        // of queuing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }
}
