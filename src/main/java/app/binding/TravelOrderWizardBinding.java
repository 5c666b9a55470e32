/*
 * Binds the activity_travel_order_wizard layout, whose RelativeLayout root holds an app bar, a
 * border, a CustomViewPager, a progress spinner and a title. Two of these are bound through nested
 * bindings: bind finds their roots by id and hands them to ToolbarBinding.bind and
 * ProgressSpinnerBinding.bind. A problem inside those views therefore surfaces from those calls.
 * inflate and inflateWithGroup build the tree and route it through bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.payiq.kilpilahti.R;

/**
 * View binding for the activity_travel_order_wizard layout
 */

public final class TravelOrderWizardBinding {

	private final RelativeLayout rootView;

	public final ToolbarBinding appBar;

	public final RelativeLayout border;

	public final CustomViewPager viewPager;

	public final ProgressSpinnerBinding progressSpinner;

	public final TextView title;

	private TravelOrderWizardBinding(RelativeLayout rootView, ToolbarBinding appBar,
			RelativeLayout border, CustomViewPager viewPager, ProgressSpinnerBinding progressSpinner,
			TextView title) {
		this.rootView = rootView;
		this.appBar = appBar;
		this.border = border;
		this.viewPager = viewPager;
		this.progressSpinner = progressSpinner;
		this.title = title;
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	public static TravelOrderWizardBinding bind(View view) {
		int id;
		missingId:
		{
			// Only the appbar root is checked here; the views under it are resolved by
			// ToolbarBinding.
			id = R.id.appbar;
			View appbarView = ViewBindings.findChildViewById(view, id);
			if (appbarView == null) {
				break missingId;
			}
			ToolbarBinding appBar = ToolbarBinding.bind(appbarView);

			id = R.id.border;
			RelativeLayout border = ViewBindings.findChildViewById(view, id);
			if (border == null) {
				break missingId;
			}

			// The container id yields the viewPager field.
			id = R.id.container;
			CustomViewPager viewPager = ViewBindings.findChildViewById(view, id);
			if (viewPager == null) {
				break missingId;
			}

			id = R.id.progressSpinner;
			View progressSpinnerView = ViewBindings.findChildViewById(view, id);
			if (progressSpinnerView == null) {
				break missingId;
			}
			// Throws with wait_for_loading as the missing id if the spinner lacks its text. Throws
			// ClassCastException if the spinner's root is not a LinearLayout.
			ProgressSpinnerBinding progressSpinner = ProgressSpinnerBinding.bind(progressSpinnerView);

			// This id comes from the Firebase library's R class rather than the app's. The lookup
			// works the same way, and a miss reports that resource's name.
			id = com.google.firebase.R.id.title;
			TextView title = ViewBindings.findChildViewById(view, id);
			if (title == null) {
				break missingId;
			}

			return new TravelOrderWizardBinding((RelativeLayout) view, appBar, border, viewPager,
					progressSpinner, title);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static TravelOrderWizardBinding inflate(LayoutInflater inflater) {
		return inflateWithGroup(inflater, null, false);
	}

	public static TravelOrderWizardBinding inflateWithGroup(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated unattached and added manually, so parent must be non-null when attachToParent
		// is true.
		View root = inflater.inflate(R.layout.activity_travel_order_wizard, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
