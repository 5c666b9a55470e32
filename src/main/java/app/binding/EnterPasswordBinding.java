/*
 * Holds typed references to the views of fragment_enter_password: the password field and its
 * validating input layout, headings, info, error and "or" labels, a next button and a Google
 * sign-in view. inflateWithGroup inflates the layout and calls bind. bind finds eleven required
 * children in a fixed order and throws naming the first that is absent. The root is a CardView,
 * returned by getRoot and also stored as contentCard.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;
import net.payiq.kilpilahti.R;

/**
 * View binding for the fragment_enter_password layout
 */

public final class EnterPasswordBinding {

	/**
	 * Same instance as contentCard; both come from the view passed to bind.
	 */
	private final CardView rootView;

	/**
	 * Looked up from control_layout, the only id here written in snake case.
	 */
	public final LinearLayout controlLayout;

	public final TableLayout enterPasswordLayout;

	/**
	 * error message
	 */
	public final TextView errorMessage;

	/**
	 * login with google account title
	 */
	public final TextView googleLoginTitle;

	/**
	 * button for google account login
	 */
	public final GoogleSignInView googleSignInView;

	public final TextView infoMessage;

	public final AppCompatButton nextButton;

	public final TextView orLabel;

	/**
	 * password text box
	 */
	public final EditText passwordEdit;

	public final TextView passwordHeading;

	/**
	 * layout for password text box
	 */
	public final ValidatorTextInputLayout passwordInput;

	/**
	 * The root view itself, not a child found by id.
	 */
	public final CardView contentCard;

	private EnterPasswordBinding(CardView rootView, LinearLayout controlLayout,
			TableLayout enterPasswordLayout, TextView errorMessage, TextView googleLoginTitle,
			GoogleSignInView googleSignInView, TextView infoMessage, AppCompatButton nextButton,
			TextView orLabel, EditText passwordEdit, TextView passwordHeading,
			ValidatorTextInputLayout passwordInput, CardView contentCard) {
		this.rootView = rootView;
		this.controlLayout = controlLayout;
		this.enterPasswordLayout = enterPasswordLayout;
		this.errorMessage = errorMessage;
		this.googleLoginTitle = googleLoginTitle;
		this.googleSignInView = googleSignInView;
		this.infoMessage = infoMessage;
		this.nextButton = nextButton;
		this.orLabel = orLabel;
		this.passwordEdit = passwordEdit;
		this.passwordHeading = passwordHeading;
		this.passwordInput = passwordInput;
		this.contentCard = contentCard;
	}

	/**
	 * Named getRoot here, where several other bindings in this package use getRootView.
	 */
	public CardView getRoot() {
		return rootView;
	}

	/**
	 * Each id is stored before its lookup, so when the labelled block is left early, id holds the
	 * first missing view's id. The exception message is that view's full resource name from
	 * getResourceName.
	 */
	public static EnterPasswordBinding bind(View view) {
		int id;
		missingId:
		{
			id = R.id.control_layout;
			LinearLayout controlLayout = ViewBindings.findChildViewById(view, id);
			if (controlLayout == null) {
				break missingId;
			}

			id = R.id.enterPasswordLayout;
			TableLayout enterPasswordLayout = ViewBindings.findChildViewById(view, id);
			if (enterPasswordLayout == null) {
				break missingId;
			}

			id = R.id.errorMessage;
			TextView errorMessage = ViewBindings.findChildViewById(view, id);
			if (errorMessage == null) {
				break missingId;
			}

			id = R.id.googleLoginTitle;
			TextView googleLoginTitle = ViewBindings.findChildViewById(view, id);
			if (googleLoginTitle == null) {
				break missingId;
			}

			id = R.id.googleSignInView;
			GoogleSignInView googleSignInView = ViewBindings.findChildViewById(view, id);
			if (googleSignInView == null) {
				break missingId;
			}

			id = R.id.infoMessage;
			TextView infoMessage = ViewBindings.findChildViewById(view, id);
			if (infoMessage == null) {
				break missingId;
			}

			id = R.id.nextButton;
			AppCompatButton nextButton = ViewBindings.findChildViewById(view, id);
			if (nextButton == null) {
				break missingId;
			}

			id = R.id.orLabel;
			TextView orLabel = ViewBindings.findChildViewById(view, id);
			if (orLabel == null) {
				break missingId;
			}

			// passwordEdit and passwordInput are resolved as separate lookups by their own ids,
			// and both must exist for bind to succeed.
			id = R.id.passwordEdit;
			EditText passwordEdit = ViewBindings.findChildViewById(view, id);
			if (passwordEdit == null) {
				break missingId;
			}

			id = R.id.passwordHeading;
			TextView passwordHeading = ViewBindings.findChildViewById(view, id);
			if (passwordHeading == null) {
				break missingId;
			}

			// findChildViewById is generic, so its result is cast to ValidatorTextInputLayout at
			// this assignment. A layout element of another class under this id throws
			// ClassCastException instead of reaching the null check.
			id = R.id.passwordInput;
			ValidatorTextInputLayout passwordInput = ViewBindings.findChildViewById(view, id);
			if (passwordInput == null) {
				break missingId;
			}

			// The cast comes only after all eleven lookups succeed, so a root that is not a
			// CardView is detected last, with ClassCastException.
			CardView contentCard = (CardView) view;

			return new EnterPasswordBinding((CardView) view, controlLayout, enterPasswordLayout,
					errorMessage, googleLoginTitle, googleSignInView, infoMessage, nextButton,
					orLabel, passwordEdit, passwordHeading, passwordInput, contentCard);
		}
		String missingId = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static EnterPasswordBinding inflateWithGroup(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflated with attach false; the root is added to parent only on request. parent must
		// therefore be non-null when attachToParent is true.
		View root = inflater.inflate(R.layout.fragment_enter_password, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
