/*
 * Hosts a MapWebFragment that shows the web page named by the launching intent's "url" extra.
 * onCreate hides the app bar and, only on first creation, adds the fragment to R.id.container and
 * passes it the address as the "target_url" argument.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.MapBinding;
import app.booking.MapWebFragment;

import net.payiq.kilpilahti.R;

import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Shows a map web page in a fragment
 */
public class MapActivity extends AppCompatActivity {
	private MapBinding binding;

	// Localize the app
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		binding = MapBinding.inflate(getLayoutInflater());
		String url = getIntent().getStringExtra("url");
		setContentView(binding.getRoot());

		StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

		binding.appBarInclude.appBar.setVisibility(View.GONE);

		// After a recreation the fragment manager restores the fragment it already had, so adding
		// it again would create a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new MapWebFragment();		// A fragment that opens the map
			getSupportFragmentManager().beginTransaction()
				.add(R.id.container, fragment)
				.commit();
			// Give the url to the fragment as parameters
			Bundle bundle = new Bundle();
			bundle.putString("target_url", url);
			fragment.setArguments(bundle);

		}
	}



	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the activity adds no menu items.
		return true;
	}
}
