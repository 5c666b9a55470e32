/*
 * Shows the about screen. On a fresh creation it places a fragment in the container, passing the
 * launch extras with "command" set to "about". The version text first shows the loading message.
 * The first onStart that still finds that message replaces it with a build, OS and user line. The
 * header's info icon toggles the details view between visible and invisible.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import api.AppSession;
import api.DeviceInfo;

import databinding.AboutBinding;

import fragments.AboutFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;
import util.StatusBarUtils;

public class AboutActivity extends AppCompatActivity {
    private AboutBinding binding;
    private AboutFragment aboutFragment = null;

    @Override
    protected void attachBaseContext(Context base) {
        // Resources of this activity come from the context that LocaleWrapper.wrap returns, so the
        // wrap has to happen here, before onCreate loads any string.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AboutBinding.inflate(getLayoutInflater());

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayShowTitleEnabled(false);
        }

        setContentView(binding.getRoot());


        //set status bar color
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);



        // Only a fresh creation adds the fragment. After a recreation the fragment manager
        // restores it, so aboutFragment stays null and onStart skips setMenuVisibility.
        if (savedInstanceState == null) {
            aboutFragment = new AboutFragment();
            aboutFragment.setHasOptionsMenu(true);
            // commit() only schedules the transaction, so the arguments set a few lines below are
            // in place before the fragment runs.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, aboutFragment,"aboutActivity").commit();
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // Any caller extras pass through unchanged, except that "command" is always
            // overwritten with "about".
            extras.putString("command","about");
            aboutFragment.setArguments(extras);
        }

        // This placeholder also acts as a marker: onStart fills in the version line only while the
        // text still equals it.
        loadingMessage = getResources().getString(R.string.dlg_loading_message);
        binding.versionText.setText(loadingMessage);

        binding.header.infoIcon.setOnClickListener(this::onIconClick);

    }

    private void onIconClick(View v){
        toggleDetails();
    }

    private void toggleDetails(){
        // Returns without change when the binding has no details view.
        if(binding.details == null){
            return;
        }

        // INVISIBLE rather than GONE, so the layout keeps the space of the details view while it
        // is hidden.
        if(binding.details.getVisibility()==View.VISIBLE){
            binding.details.setVisibility(View.INVISIBLE);


        }
        else{
            binding.details.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, even though this method adds no items to it.
        return true;
    }

    private String loadingMessage;

    @Override
    public void onStart() {
        super.onStart();

        if (aboutFragment != null) {
            aboutFragment.setMenuVisibility(true);
        }

        // This runs once per creation. After the first fill the text differs from the placeholder,
        // so later onStart calls leave the line and the details visibility alone.
        if(binding.versionText.getText().equals(loadingMessage)){

            String buildInfo = String.format("%s/%s (Android/%s)", "ExampleTransit", "3.4.7", DeviceInfo.osVersion);
            buildInfo+=" BUILD: 355\n";

            String userName = AppSession.getInstance().getUsername();

            // virtual accounts are shown without their generated prefix and domain
            if(userName.contains("@virtual.transit.example")){
                // A name such as virtual+abc followed by that domain becomes abc. The "virtual+"
                // prefix is stripped only when the domain suffix is present.
                userName = userName.replace("virtual+", "").replace("@virtual.transit.example", "");
            }

            String text =" "+buildInfo+" "+userName;
            binding.versionText.setText(text);
            // Details start hidden until the info icon is tapped.
            binding.details.setVisibility(View.INVISIBLE);
        }


    }
}
