/*
 * Shows two feedback pages in a ViewPager2 with tabs, and CustomerFeedbackActivity.createPage
 * builds both of them from this activity's intent extras. The page adapter and the tab titles read
 * the same titles array. Its length therefore sets the number of pages, and each index gives both
 * a page and its tab text.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import app.binding.CustomerMultiFeedbackBinding;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Feedback on two tabs: the backend's feedback form (about the purchase in extra "id", if any) and
 * the shop's external feedback page (extra "ext_url"), titled with extra "ext_description".
 */
public class CustomerMultiFeedbackActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleWrapper before the activity is set up, so the
        // getString calls in onCreate resolve in the app's chosen language.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomerMultiFeedbackBinding binding = CustomerMultiFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        binding.toolbar.toolbarTitle.setText(R.string.customer_feedback_title);

        String id = getIntent().getStringExtra("id");
        String url = getIntent().getStringExtra("ext_url");
        // Index 0 is the backend form's title and index 1 the external page's title; if
        // "ext_description" is missing, the second entry is null.
        String[] titles = {getString(R.string.customer_feedback_title), getIntent().getStringExtra("ext_description")};
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 passes a null url, which gives the backend form, and position 1
                // passes the external url; both pages get the same purchase id, which may itself
                // be null.
                return CustomerFeedbackActivity.createPage(position == 0 ? null : url, id);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // attach() has to come after setAdapter, because the mediator reads the adapter's item
        // count to make one tab per page.
        new TabLayoutMediator(binding.pageTabs, binding.viewPager, (tab, position) -> tab.setText(titles[position])).attach();
    }
}
