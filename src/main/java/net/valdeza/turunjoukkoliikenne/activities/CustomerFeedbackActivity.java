/*
 * A host for a single page: onCreate hides the tab strip and adds one WebFragment built by
 * createPage. The page is added only on first creation. After recreation the fragment manager
 * restores it, so a second page never stacks on the first.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.CustomerFeedbackBinding;
import app.booking.WebFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Feedback on one page: the shop's external feedback page (extra "ext_url") when the rules give
 * one, else the backend's feedback form, about the purchase in extra "id" when one is given.
 */
public class CustomerFeedbackActivity extends AppCompatActivity {

    /** The page of a feedback link, or the backend's form ("feedback/<id>") when there is none. */
    static Fragment createPage(String url, String id) {
        Bundle args = new Bundle();
        // An empty url counts as none and falls back to the form; for example, url "" with id "42"
        // gives command "feedback" and params "42". A null id is stored as null.
        if (url != null && !url.isEmpty()) {
            args.putString("target_url", url);
        } else {
            args.putString("command", "feedback");
            args.putString("command_params", id);
            // set_user_login is set only for the backend form, never for an external page.
            args.putBoolean("set_user_login", true);
        }
        WebFragment page = new WebFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerFeedbackBinding binding = CustomerFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        binding.toolbar.toolbarTitle.setText(R.string.customer_feedback_title);
        binding.pageTabs.setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, createPage(getIntent().getStringExtra("ext_url"), getIntent().getStringExtra("id")))
                    .commit();
        }
    }
}
