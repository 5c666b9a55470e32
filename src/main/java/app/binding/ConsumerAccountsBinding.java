/*
 * Wraps the activity_consumer_accounts layout so callers reach its delete icon, add button, list
 * and title through typed fields instead of repeated lookups. inflate and inflateWithGroup build
 * the view tree from that layout and hand its root to bind. bind resolves each required child in a
 * fixed order and throws on the first one that is absent. The root must be a LinearLayout, and it
 * is stored both as rootView and as contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * View binding for the activity_consumer_accounts layout
 */

public final class ConsumerAccountsBinding {

	/**
	 * Same object as contentLayout, since both are set from the view passed to bind; returned by
	 * getRootView.
	 */
	private final LinearLayout rootView;

	public final ImageView accountsDeleteIcon;

	/**
	 * the root layout
	 */
	public final LinearLayout contentLayout;

	/**
	 * Bound from the btnAdd id; field names and ids differ in several places here, so search by id
	 * when editing the layout.
	 */
	public final AppCompatButton addButton;

	/**
	 * Bound from the list id.
	 */
	public final RecyclerView paymentMethodList;

	public final TextView paymentMethodTitle;

	private ConsumerAccountsBinding(LinearLayout rootView, ImageView accountsDeleteIcon,
			LinearLayout contentLayout, AppCompatButton addButton, RecyclerView paymentMethodList,
			TextView paymentMethodTitle) {
		this.rootView = rootView;
		this.accountsDeleteIcon = accountsDeleteIcon;
		this.contentLayout = contentLayout;
		this.addButton = addButton;
		this.paymentMethodList = paymentMethodList;
		this.paymentMethodTitle = paymentMethodTitle;
	}

	public LinearLayout getRootView() {
		return rootView;
	}

	/**
	 * Each lookup stores its id before searching, so a break out of the labelled block leaves id
	 * naming the missing view. getResourceName then turns that id into the text of the
	 * NullPointerException.
	 */
	public static ConsumerAccountsBinding bind(View view) {
		int id;
		missingId:
		{
			id = R.id.accounts_delete_icon;
			ImageView accountsDeleteIcon = ViewBindings.findChildViewById(view, id);
			if (accountsDeleteIcon == null) {
				break missingId;
			}

			// This cast runs after only the delete icon lookup, so a root of another type throws
			// ClassCastException rather than the missing-view exception.
			LinearLayout contentLayout = (LinearLayout) view;
			id = R.id.btnAdd;
			AppCompatButton addButton = ViewBindings.findChildViewById(view, id);
			if (addButton == null) {
				break missingId;
			}

			id = R.id.list;
			RecyclerView paymentMethodList = ViewBindings.findChildViewById(view, id);
			if (paymentMethodList == null) {
				break missingId;
			}

			id = R.id.payment_method_title;
			TextView paymentMethodTitle = ViewBindings.findChildViewById(view, id);
			if (paymentMethodTitle == null) {
				break missingId;
			}

			return new ConsumerAccountsBinding((LinearLayout) view, accountsDeleteIcon, contentLayout,
					addButton, paymentMethodList, paymentMethodTitle);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static ConsumerAccountsBinding inflate(LayoutInflater inflater) {
		return inflateWithGroup(inflater, null, false);
	}

	public static ConsumerAccountsBinding inflateWithGroup(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflates with attach false and adds the root by hand, so bind always receives the
		// inflated root itself and not the parent. When attachToParent is true, parent must not be
		// null, or addView throws; otherwise parent may be null.
		View root = inflater.inflate(R.layout.activity_consumer_accounts, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
