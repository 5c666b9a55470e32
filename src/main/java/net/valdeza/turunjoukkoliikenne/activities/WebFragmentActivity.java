/*
 * Hosts one WebFragment in the activity_single_fragment layout and hands it the "url" intent extra
 * as its "target_url" argument. The base context is wrapped by LocaleWrapper before it is
 * attached, the action bar title is hidden, and an options menu with no items is reported as
 * shown.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.booking.WebFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;

public class WebFragmentActivity extends AppCompatActivity
{

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        String targetUrl = getIntent().getStringExtra("url");
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        setContentView(R.layout.activity_single_fragment);

        // After recreation the fragment manager restores the earlier fragment with its arguments,
        // so adding another here would stack a second copy in the container.
        if (savedInstanceState == null)
        {
            // Create the fragment only when there is no saved state
            Fragment fragment = new WebFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

            // commit() only schedules the transaction, so these arguments are set before the
            // fragment is created and can read them.
            Bundle args = new Bundle();
            args.putString("target_url", targetUrl);
            fragment.setArguments(args);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with nothing inflated shows an empty menu.
        return true;
    }
}
