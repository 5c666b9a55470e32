/*
 * Binds a small loading layout whose LinearLayout root holds one wait_for_loading text view. bind
 * casts the root, looks up that child and throws naming its id if it is absent.
 * TravelOrderWizardBinding calls bind for its included progressSpinner view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class ProgressSpinnerBinding {

	private final LinearLayout rootView;

	/**
	 * root layout holding the loading text
	 */
	public final LinearLayout progressLayout;

	/**
	 * text informing user to wait, shown during loading
	 */
	public final TextView waitForLoading;

	private ProgressSpinnerBinding(LinearLayout rootView, LinearLayout progressLayout, TextView waitForLoading) {
		this.rootView = rootView;
		this.progressLayout = progressLayout;
		this.waitForLoading = waitForLoading;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	public static ProgressSpinnerBinding bind(View view) {
		int id;
		missingId:
		{
			// The root is cast before the lookup, so a root that is not a LinearLayout throws
			// ClassCastException before the missing-view check runs.
			LinearLayout progressLayout = (LinearLayout) view;
			id = R.id.wait_for_loading;
			TextView waitForLoading = ViewBindings.findChildViewById(view, id);
			if (waitForLoading == null) {
				break missingId;
			}

			return new ProgressSpinnerBinding((LinearLayout) view, progressLayout, waitForLoading);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
