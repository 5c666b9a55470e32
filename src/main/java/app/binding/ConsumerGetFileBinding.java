/*
 * Gives typed access to the activity_consumergetfile views: a back action and back button, the app
 * bar, a print button, a container and a toolbar logo. inflate or inflateWithGroup builds the tree
 * from that layout and passes its root to bind. bind checks six required children in order and
 * throws naming the first absent one. The LinearLayout root doubles as contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class ConsumerGetFileBinding {

	private final LinearLayout rootView;

	public final TextView actionBack;

	/**
	 * Not looked up by id; it is the root view cast to LinearLayout, so it always equals rootView.
	 */
	public final LinearLayout contentLayout;

	public final LinearLayout appBar;

	public final LinearLayout backButton;

	public final RelativeLayout container;

	public final LinearLayout printButton;

	public final ImageView toolbarLogo;

	private ConsumerGetFileBinding(LinearLayout rootView, TextView actionBack,
			LinearLayout contentLayout, LinearLayout appBar, LinearLayout backButton,
			RelativeLayout container, LinearLayout printButton, ImageView toolbarLogo) {
		this.rootView = rootView;
		this.actionBack = actionBack;
		this.contentLayout = contentLayout;
		this.appBar = appBar;
		this.backButton = backButton;
		this.container = container;
		this.printButton = printButton;
		this.toolbarLogo = toolbarLogo;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	/**
	 * Lookups run in field order, from action_back to toolbar_logo. When several views are absent,
	 * only the first one in that order is reported, by its full resource name.
	 */
	public static ConsumerGetFileBinding bind(View view) {
		int id;
		missingId:
		{
			id = R.id.action_back;
			TextView actionBack = ViewBindings.findChildViewById(view, id);
			if (actionBack == null) {
				break missingId;
			}

			// The root is cast after the first lookup, so a root that is not a LinearLayout throws
			// ClassCastException at this point.
			LinearLayout contentLayout = (LinearLayout) view;
			// TravelOrderWizardBinding also uses the appbar id, but passes that view to
			// ToolbarBinding instead of keeping it as a plain LinearLayout.
			id = R.id.appbar;
			LinearLayout appBar = ViewBindings.findChildViewById(view, id);
			if (appBar == null) {
				break missingId;
			}

			id = R.id.back_button;
			LinearLayout backButton = ViewBindings.findChildViewById(view, id);
			if (backButton == null) {
				break missingId;
			}

			id = R.id.container;
			RelativeLayout container = ViewBindings.findChildViewById(view, id);
			if (container == null) {
				break missingId;
			}

			id = R.id.print_button;
			LinearLayout printButton = ViewBindings.findChildViewById(view, id);
			if (printButton == null) {
				break missingId;
			}

			id = R.id.toolbar_logo;
			ImageView toolbarLogo = ViewBindings.findChildViewById(view, id);
			if (toolbarLogo == null) {
				break missingId;
			}

			return new ConsumerGetFileBinding((LinearLayout) view, actionBack, contentLayout, appBar,
					backButton, container, printButton, toolbarLogo);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static ConsumerGetFileBinding inflate(LayoutInflater inflater) {
		return inflateWithGroup(inflater, null, false);
	}

	public static ConsumerGetFileBinding inflateWithGroup(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// The layout is inflated unattached and added manually. This keeps the inflated root as
		// bind's input, and it requires a non-null parent whenever attachToParent is true.
		View root = inflater.inflate(R.layout.activity_consumergetfile, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
