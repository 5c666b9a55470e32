/*
 * Binds a loading layout with a LinearLayout root and one wait_for_loading text view, built only
 * through bind. It follows the same steps as ProgressSpinnerBinding: the root is cast first, then
 * the single child is looked up. A missing child throws with its resource name.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class WaitForLoadingBinding {

	private final LinearLayout rootView;

	/**
	 * root layout holding the loading text
	 */
	public final LinearLayout progressLayout;

	public final TextView waitForLoading;

	private WaitForLoadingBinding(LinearLayout rootView, LinearLayout progressLayout,
			TextView waitForLoading) {
		this.rootView = rootView;
		this.progressLayout = progressLayout;
		this.waitForLoading = waitForLoading;
	}

	public static WaitForLoadingBinding bind(View view) {
		int id;
		missingId:
		{
			// Same object as rootView. The cast throws ClassCastException for a root that is not a
			// LinearLayout, before the child lookup runs.
			LinearLayout progressLayout = (LinearLayout) view;
			id = R.id.wait_for_loading;
			TextView waitForLoading = ViewBindings.findChildViewById(view, id);
			if (waitForLoading == null) {
				break missingId;
			}

			return new WaitForLoadingBinding((LinearLayout) view, progressLayout, waitForLoading);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
