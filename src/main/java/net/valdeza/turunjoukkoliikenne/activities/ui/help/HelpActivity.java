/*
 * Hosts a help fragment alone in a single-container layout, with the base context wrapped by
 * LocaleWrapper. The fragment receives a "help" command whose parameters join the help topic and
 * the session token with a slash.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.help;

import api.AppSession;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import fragments.HelpFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;

public class HelpActivity extends AppCompatActivity {
    private HelpFragment helpFragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing HELP_TOPIC extra falls back to the literal "topic", so command_params becomes
        // "topic/" followed by the token.
        String helpTopic = getIntent().getStringExtra("HELP_TOPIC");
        if (helpTopic == null )
            helpTopic = "topic";

        setContentView(R.layout.activity_single_fragment);
        // Skipped on recreation, because the fragment manager restores the fragment itself and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            helpFragment = new HelpFragment();
            helpFragment.setStandalone(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, helpFragment)
                    .commit();

            final String key = AppSession.getInstance().getSessionToken();
            Bundle args = new Bundle();
            args.putString("command", "help");
            args.putBoolean("set_user_login", false);
            args.putString("command_params", helpTopic+"/"+key);
            // commit() only schedules the transaction, so the fragment is not yet attached and can
            // still take its arguments.
            helpFragment.setArguments(args);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // After recreation onCreate skipped creating the fragment, so the restored instance is
        // fetched from the container before it is activated.
        if (helpFragment == null) {
            helpFragment = (HelpFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        helpFragment.setActive(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
