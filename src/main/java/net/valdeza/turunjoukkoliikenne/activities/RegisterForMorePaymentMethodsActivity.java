/*
 * Hosts StartOptionsFragment in the single-fragment layout, and wraps the locale in
 * attachBaseContext like the other activities do.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.booking.StartOptionsFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;

/**
 * Tells a virtual user that a payment method needs a registered account, offering registration,
 * login or going back (StartOptionsFragment).
 */
public class RegisterForMorePaymentMethodsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, StartOptionsFragment.newInstance())
                    .commit();
        }
    }
}
