/*
 * Binds the services_list_item layout: a card with display and description texts, a display icon
 * and box, four ConstraintLayout guidelines, an alert tag, favourite icons, an expand chevron,
 * actionArrowIcon, adjustPositionIcon and a divider. inflateWithGroup inflates the layout and
 * passes its root to bind. bind resolves twenty-two required children one by one and throws naming
 * the first absent one. No view is optional, so removing any of these ids from the layout makes
 * every bind fail.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * View binding for the services_list_item layout
 */

public final class ServicesListItemBinding {

	/**
	 * The root of the inflated item. Its cast to LinearLayout is applied only after all twenty-two
	 * lookups succeed.
	 */
	private final LinearLayout rootView;

	public final ImageView actionArrowIcon;

	public final ImageView adjustPositionIcon;

	/**
	 * Bound from the alertTag id. The field name adds Icon, so search by the id, not the field,
	 * when changing the layout.
	 */
	public final ImageView alertTagIcon;

	/**
	 * alertTag, alertTagLayout and alertTagNumber are the same three ids that
	 * PaymentMethodSummaryBinding binds, so changing them affects both bindings.
	 */
	public final RelativeLayout alertTagLayout;

	public final TextView alertTagNumber;

	public final ImageView expandChevron;

	/**
	 * favoriteIconContent, favoriteIconLayout and favoriteIconOutline are three separate required
	 * ids. Each is looked up on its own from the root, not reached through the others.
	 */
	public final ImageView favoriteIconContent;

	public final RelativeLayout favoriteIconLayout;

	public final ImageView favoriteIconOutline;

	public final ImageView serviceItemDisplayIcon;

	/**
	 * ConstraintLayout guidelines act as constraint anchors and draw nothing. They are still
	 * required here, so deleting one from the layout breaks bind even though nothing visible
	 * changes.
	 */
	public final Guideline servicesIconGuidelineBottom;

	public final Guideline servicesIconGuidelineEnd;

	public final Guideline servicesIconGuidelineStart;

	public final Guideline servicesIconGuidelineTop;

	/**
	 * Bound from servicesItemCore; like every field here it is found by searching below the root,
	 * whatever its depth.
	 */
	public final LinearLayout servicesItemCore;

	public final RelativeLayout servicesItemDescription;

	public final TextView servicesItemDescriptionText;

	public final ConstraintLayout servicesItemDisplayBox;

	public final TextView servicesItemDisplayText;

	public final LinearLayout servicesItemDivider;

	/**
	 * A CardView found below the LinearLayout root by the servicesListCard id; it is not the root
	 * itself.
	 */
	public final CardView servicesListCard;

	/**
	 * Last field in lookup order, so it is reported as missing only when every earlier view was
	 * found.
	 */
	public final LinearLayout servicesListCardContents;

	private ServicesListItemBinding(LinearLayout rootView, ImageView actionArrowIcon,
			ImageView adjustPositionIcon, ImageView alertTagIcon, RelativeLayout alertTagLayout,
			TextView alertTagNumber, ImageView expandChevron, ImageView favoriteIconContent,
			RelativeLayout favoriteIconLayout, ImageView favoriteIconOutline,
			ImageView serviceItemDisplayIcon, Guideline servicesIconGuidelineBottom,
			Guideline servicesIconGuidelineEnd, Guideline servicesIconGuidelineStart,
			Guideline servicesIconGuidelineTop, LinearLayout servicesItemCore,
			RelativeLayout servicesItemDescription, TextView servicesItemDescriptionText,
			ConstraintLayout servicesItemDisplayBox, TextView servicesItemDisplayText,
			LinearLayout servicesItemDivider, CardView servicesListCard,
			LinearLayout servicesListCardContents) {
		this.rootView = rootView;
		this.actionArrowIcon = actionArrowIcon;
		this.adjustPositionIcon = adjustPositionIcon;
		this.alertTagIcon = alertTagIcon;
		this.alertTagLayout = alertTagLayout;
		this.alertTagNumber = alertTagNumber;
		this.expandChevron = expandChevron;
		this.favoriteIconContent = favoriteIconContent;
		this.favoriteIconLayout = favoriteIconLayout;
		this.favoriteIconOutline = favoriteIconOutline;
		this.serviceItemDisplayIcon = serviceItemDisplayIcon;
		this.servicesIconGuidelineBottom = servicesIconGuidelineBottom;
		this.servicesIconGuidelineEnd = servicesIconGuidelineEnd;
		this.servicesIconGuidelineStart = servicesIconGuidelineStart;
		this.servicesIconGuidelineTop = servicesIconGuidelineTop;
		this.servicesItemCore = servicesItemCore;
		this.servicesItemDescription = servicesItemDescription;
		this.servicesItemDescriptionText = servicesItemDescriptionText;
		this.servicesItemDisplayBox = servicesItemDisplayBox;
		this.servicesItemDisplayText = servicesItemDisplayText;
		this.servicesItemDivider = servicesItemDivider;
		this.servicesListCard = servicesListCard;
		this.servicesListCardContents = servicesListCardContents;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	/**
	 * id is overwritten before each lookup, so at a break it holds the first missing view's id.
	 * getResourceName gives that id's full resource name for the exception. Lookups follow field
	 * order, from actionArrowIcon down to servicesListCardContents.
	 */
	public static ServicesListItemBinding bind(View view) {
		int id;
		missingId:
		{
			id = R.id.actionArrowIcon;
			// findChildViewById is generic, so its result is cast to the declared type at each
			// assignment. An element of a different class under the same id throws
			// ClassCastException instead of reaching the null check.
			ImageView actionArrowIcon = ViewBindings.findChildViewById(view, id);
			if (actionArrowIcon == null) {
				break missingId;
			}

			id = R.id.adjustPositionIcon;
			ImageView adjustPositionIcon = ViewBindings.findChildViewById(view, id);
			if (adjustPositionIcon == null) {
				break missingId;
			}

			id = R.id.alertTag;
			ImageView alertTagIcon = ViewBindings.findChildViewById(view, id);
			if (alertTagIcon == null) {
				break missingId;
			}

			id = R.id.alertTagLayout;
			RelativeLayout alertTagLayout = ViewBindings.findChildViewById(view, id);
			if (alertTagLayout == null) {
				break missingId;
			}

			id = R.id.alertTagNumber;
			TextView alertTagNumber = ViewBindings.findChildViewById(view, id);
			if (alertTagNumber == null) {
				break missingId;
			}

			id = R.id.expandChevron;
			ImageView expandChevron = ViewBindings.findChildViewById(view, id);
			if (expandChevron == null) {
				break missingId;
			}

			id = R.id.favoriteIconContent;
			ImageView favoriteIconContent = ViewBindings.findChildViewById(view, id);
			if (favoriteIconContent == null) {
				break missingId;
			}

			id = R.id.favoriteIconLayout;
			RelativeLayout favoriteIconLayout = ViewBindings.findChildViewById(view, id);
			if (favoriteIconLayout == null) {
				break missingId;
			}

			id = R.id.favoriteIconOutline;
			ImageView favoriteIconOutline = ViewBindings.findChildViewById(view, id);
			if (favoriteIconOutline == null) {
				break missingId;
			}

			id = R.id.serviceItemDisplayIcon;
			ImageView serviceItemDisplayIcon = ViewBindings.findChildViewById(view, id);
			if (serviceItemDisplayIcon == null) {
				break missingId;
			}

			// The four guideline lookups run bottom, end, start, top; if several are missing, only
			// the first missing one in this order is reported.
			id = R.id.servicesIconGuidelineBottom;
			Guideline servicesIconGuidelineBottom = ViewBindings.findChildViewById(view, id);
			if (servicesIconGuidelineBottom == null) {
				break missingId;
			}

			id = R.id.servicesIconGuidelineEnd;
			Guideline servicesIconGuidelineEnd = ViewBindings.findChildViewById(view, id);
			if (servicesIconGuidelineEnd == null) {
				break missingId;
			}

			id = R.id.servicesIconGuidelineStart;
			Guideline servicesIconGuidelineStart = ViewBindings.findChildViewById(view, id);
			if (servicesIconGuidelineStart == null) {
				break missingId;
			}

			id = R.id.servicesIconGuidelineTop;
			Guideline servicesIconGuidelineTop = ViewBindings.findChildViewById(view, id);
			if (servicesIconGuidelineTop == null) {
				break missingId;
			}

			id = R.id.servicesItemCore;
			LinearLayout servicesItemCore = ViewBindings.findChildViewById(view, id);
			if (servicesItemCore == null) {
				break missingId;
			}

			id = R.id.servicesItemDescription;
			RelativeLayout servicesItemDescription = ViewBindings.findChildViewById(view, id);
			if (servicesItemDescription == null) {
				break missingId;
			}

			id = R.id.servicesItemDescriptionText;
			TextView servicesItemDescriptionText = ViewBindings.findChildViewById(view, id);
			if (servicesItemDescriptionText == null) {
				break missingId;
			}

			id = R.id.servicesItemDisplayBox;
			ConstraintLayout servicesItemDisplayBox = ViewBindings.findChildViewById(view, id);
			if (servicesItemDisplayBox == null) {
				break missingId;
			}

			id = R.id.servicesItemDisplayText;
			TextView servicesItemDisplayText = ViewBindings.findChildViewById(view, id);
			if (servicesItemDisplayText == null) {
				break missingId;
			}

			id = R.id.servicesItemDivider;
			LinearLayout servicesItemDivider = ViewBindings.findChildViewById(view, id);
			if (servicesItemDivider == null) {
				break missingId;
			}

			id = R.id.servicesListCard;
			CardView servicesListCard = ViewBindings.findChildViewById(view, id);
			if (servicesListCard == null) {
				break missingId;
			}

			id = R.id.servicesListCardContents;
			LinearLayout servicesListCardContents = ViewBindings.findChildViewById(view, id);
			if (servicesListCardContents == null) {
				break missingId;
			}

			// Reached only when all twenty-two lookups returned views; the root cast happens here,
			// last.
			return new ServicesListItemBinding((LinearLayout) view, actionArrowIcon,
					adjustPositionIcon, alertTagIcon, alertTagLayout, alertTagNumber, expandChevron,
					favoriteIconContent, favoriteIconLayout, favoriteIconOutline,
					serviceItemDisplayIcon, servicesIconGuidelineBottom, servicesIconGuidelineEnd,
					servicesIconGuidelineStart, servicesIconGuidelineTop, servicesItemCore,
					servicesItemDescription, servicesItemDescriptionText, servicesItemDisplayBox,
					servicesItemDisplayText, servicesItemDivider, servicesListCard,
					servicesListCardContents);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static ServicesListItemBinding inflateWithGroup(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Always inflates with attach false and adds the root by hand when asked, so bind receives
		// the item's own root rather than the parent. With attachToParent true, parent must not be
		// null.
		View root = inflater.inflate(R.layout.services_list_item, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
