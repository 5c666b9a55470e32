/*
 * Binds the views of a payment method summary: an alert tag with icon and number, the current
 * payment method row with its icon, title and description, a bonus text and a payment methods
 * table. bind is the only way to build an instance. It takes a view hierarchy the caller already
 * inflated, resolves nine required children in order and throws naming the first missing one. The
 * root is cast to LinearLayout and kept privately as rootView.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class PaymentMethodSummaryBinding {

	/**
	 * Set from the view passed to bind; that cast happens only when the instance is built, after
	 * every lookup has passed.
	 */
	private final LinearLayout rootView;

	/**
	 * Bound from the alertTag id, the same id ServicesListItemBinding binds to its alertTagIcon
	 * field, so renaming it affects both bindings.
	 */
	public final ImageView alertTagIcon;

	public final RelativeLayout alertTagLayout;

	public final TextView alertTagNumber;

	/**
	 * summary of the current payment method
	 */
	public final TableRow currentPaymentMethod;

	public final TextView currentPaymentMethodDescription;

	/**
	 * icon for the type of payment method
	 */
	public final ImageView currentPaymentMethodIcon;

	public final TextView currentPaymentMethodTitle;

	/**
	 * Bound from settings_iqbonus_left_text.
	 */
	public final TextView iqBonusLeftText;

	/**
	 * Typed as TableLayout to match the element under settings_payment_methods_button, despite the
	 * field name.
	 */
	public final TableLayout paymentMethodsButton;

	private PaymentMethodSummaryBinding(LinearLayout rootView, ImageView alertTagIcon,
			RelativeLayout alertTagLayout, TextView alertTagNumber, TableRow currentPaymentMethod,
			TextView currentPaymentMethodDescription, ImageView currentPaymentMethodIcon,
			TextView currentPaymentMethodTitle, TextView iqBonusLeftText,
			TableLayout paymentMethodsButton) {
		this.rootView = rootView;
		this.alertTagIcon = alertTagIcon;
		this.alertTagLayout = alertTagLayout;
		this.alertTagNumber = alertTagNumber;
		this.currentPaymentMethod = currentPaymentMethod;
		this.currentPaymentMethodDescription = currentPaymentMethodDescription;
		this.currentPaymentMethodIcon = currentPaymentMethodIcon;
		this.currentPaymentMethodTitle = currentPaymentMethodTitle;
		this.iqBonusLeftText = iqBonusLeftText;
		this.paymentMethodsButton = paymentMethodsButton;
	}

	/**
	 * Returns only when all nine views exist. The first null lookup breaks out with id still
	 * holding that view's id, which becomes its resource name in the NullPointerException message.
	 */
	public static PaymentMethodSummaryBinding bind(View view) {
		int id;
		missingId:
		{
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

			// The row and its icon, title and description are each looked up from the root view by
			// their own id, not through the row.
			id = R.id.current_payment_method;
			TableRow currentPaymentMethod = ViewBindings.findChildViewById(view, id);
			if (currentPaymentMethod == null) {
				break missingId;
			}

			id = R.id.current_payment_method_description;
			TextView currentPaymentMethodDescription = ViewBindings.findChildViewById(view, id);
			if (currentPaymentMethodDescription == null) {
				break missingId;
			}

			id = R.id.current_payment_method_icon;
			ImageView currentPaymentMethodIcon = ViewBindings.findChildViewById(view, id);
			if (currentPaymentMethodIcon == null) {
				break missingId;
			}

			id = R.id.current_payment_method_title;
			TextView currentPaymentMethodTitle = ViewBindings.findChildViewById(view, id);
			if (currentPaymentMethodTitle == null) {
				break missingId;
			}

			id = R.id.settings_iqbonus_left_text;
			TextView iqBonusLeftText = ViewBindings.findChildViewById(view, id);
			if (iqBonusLeftText == null) {
				break missingId;
			}

			id = R.id.settings_payment_methods_button;
			TableLayout paymentMethodsButton = ViewBindings.findChildViewById(view, id);
			if (paymentMethodsButton == null) {
				break missingId;
			}

			// The root cast happens here, so a root of another type throws ClassCastException only
			// after every child lookup succeeded.
			return new PaymentMethodSummaryBinding((LinearLayout) view, alertTagIcon, alertTagLayout,
					alertTagNumber, currentPaymentMethod, currentPaymentMethodDescription,
					currentPaymentMethodIcon, currentPaymentMethodTitle, iqBonusLeftText,
					paymentMethodsButton);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
