package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.binding.MessageDialogBinding;

import java.util.Objects;

import net.payiq.kilpilahti.R;

public class ConfirmDialog extends DialogFragment {

    /**
     * Used both as the log tag and as the fragment tag by every show method, including those that
     * take their own tag argument.
     */
    private static final String TAG = "rd.y0";

    //  UI specific

    private MessageDialogBinding binding;

    private String message;
    private String title;
    private int messageResId;
    private int titleResId;
    private int okResId = 0;
    private int cancelResId = 0;
    private boolean useText;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;


    //  OK CALLBACK methods

    private void onDefaultPositiveClick(final View view) {
        //  simply close the dialog
        clickListener = null;
        // clickListener is already null whenever this handler is wired, so closing reports nothing
        // to a caller.
        dismiss();
    }

    /**
     * Runs only when a click listener was given. Clearing it after the positive callback and
     * before dismiss() keeps onDismiss from also reporting BUTTON_NEGATIVE.
     */
    private void onPositiveClick(final Dialog dialog, final View view) {
        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        clickListener = null;
        dismiss();
    }

    /**
     * The listener is cleared before dismiss(), so onDismiss does not report BUTTON_NEGATIVE a
     * second time.
     */
    private void onNegativeClick(final Dialog dialog, final View view) {
        clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        clickListener = null;
        dismiss();
    }


    //  PUBLIC methods

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     * @param theManager      the parent scope's {@link FragmentManager} instance
     * @param theTitleResId   the identifier for the title
     * @param theMessageResId    the identifier for the custom message text
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     */
    public static ConfirmDialog showWithResIds(
            final FragmentManager theManager,
            final int theTitleResId,
            final int theMessageResId
    ) {
        return showWithResIdsAndListener(theManager, theTitleResId, theMessageResId, null);
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     * @param theManager      the parent scope's {@link FragmentManager} instance
     * @param theTitleResId   the identifier for the title
     * @param theMessageResId the identifier for the custom message text
     * @param theClickListener the OK/Close button click listener or null if none
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     */
    public static ConfirmDialog showWithResIdsAndListener(
            final FragmentManager theManager,
            final int theTitleResId,
            final int theMessageResId,
            final DialogInterface.OnClickListener theClickListener
    ) {
        // Each show method creates a fresh instance and sets its fields directly before handing it
        // to the fragment manager.
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = false;
        confirm.titleResId = theTitleResId;
        confirm.messageResId = theMessageResId;
        confirm.clickListener = theClickListener;

        try {
            // Show failures are logged, and the instance is still returned.
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return confirm;
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     * No title is shown.
     *
     * @param theManager   the parent scope's {@link FragmentManager} instance
     * @param theMessageResId the identifier for the custom message text
     * @param theClickListener the OK/Close button click listener or null if none
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     *
     */
    public static ConfirmDialog showWithMessageResAndListener(
            final FragmentManager theManager,
            final int theMessageResId,
            final DialogInterface.OnClickListener theClickListener
    ) {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = false;
        // A title id of 0 hides the title view in onCreateDialog.
        confirm.titleResId = 0;
        confirm.messageResId = theMessageResId;
        confirm.clickListener = theClickListener;

        try {
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return confirm;
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     * @param theManager   the parent scope's {@link FragmentManager} instance
     * @param theTitle     the title text
     * @param theMessage   the custom message text
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     */
    public static ConfirmDialog showWithText(
            final FragmentManager theManager,
            final String theTitle,
            final String theMessage
    ) {
        return showWithTextAndListener(theManager, theTitle, theMessage, null);
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     * @param theManager       the parent scope's {@link FragmentManager} instance
     * @param theTitle         the title text
     * @param theMessage       the custom message text
     * @param theClickListener the OK/Close button click listener or null if none
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     */
    public static ConfirmDialog showWithTextAndListener(
            final FragmentManager theManager,
            final String theTitle,
            final String theMessage,
            final DialogInterface.OnClickListener theClickListener
    ) {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = true;
        confirm.title = theTitle;
        confirm.message = theMessage;
        confirm.clickListener = theClickListener;

        try {
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return confirm;
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     * @param theManager       the parent scope's {@link FragmentManager} instance
     * @param theTitle         the title text
     * @param theMessage       the custom message text
     * @param theClickListener the OK/Close button click listener or null if none
     * @param tag              not used
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     *
     */
    public static ConfirmDialog showWithTextAndListenerAndTag(
            final FragmentManager theManager,
            final String theTitle,
            final String theMessage,
            final DialogInterface.OnClickListener theClickListener,
            final String tag
    ) {
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = true;
        confirm.title = theTitle;
        confirm.message = theMessage;
        confirm.clickListener = theClickListener;

        try {
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return confirm;
    }

    /**
     * Shows the confirm dialog with the custom message.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     *
     *
     * @param theTitle         the title text
     * @param theMessage       the custom message text
     * @param tag              not used
     * @param theManager       {@link FragmentManager} instance
     * @return the {@link ConfirmDialog} instance so that it can be checked later
     *
     */
    public ConfirmDialog showWithTextAndTag(
            final String theTitle,
            final String theMessage,
            final String tag,
            final FragmentManager theManager
    ) {
        // Builds and shows a new dialog; the instance this is called on is not touched.
        return showWithTextAndListenerAndTag(theManager, theTitle, theMessage, null, tag);
    }

    /**
     * Shows the confirm dialog with the custom message
     * and custom button texts.
     * Lot of args probably should use builder
     *
     *
     * @param theManager   the parent scope's {@link FragmentManager} instance
     * @param theTitleResId    the identifier for the title text
     * @param theMessageResId    the identifier for the message text
     * @param ok    the identifier for the ok text
     * @param cancel   the identifier for the cancel text
     * @param theClickListener the OK/Close button click listener or null if none
     */
    public static void showWithButtonResIds(
            final FragmentManager theManager,
            final int theTitleResId,
            final int theMessageResId,
            final int ok,
            final int cancel,
            final DialogInterface.OnClickListener theClickListener
    ) {
        // Returns nothing, so the caller cannot keep a handle on this dialog.
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = false;
        confirm.titleResId = theTitleResId;
        confirm.messageResId = theMessageResId;
        confirm.okResId = ok;
        confirm.cancelResId = cancel;
        confirm.clickListener = theClickListener;
        try {
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Shows the confirm dialog with the custom message
     * and custom button texts.
     * Lot of args probably should use builder
     * Use text true
     *
     *
     * @param theManager   the parent scope's {@link FragmentManager} instance
     * @param theTitleText    the title text
     * @param theMessageText    the message text
     * @param ok    the identifier for the ok text
     * @param cancel   the identifier for the cancel text
     * @param theClickListener the OK/Close button click listener or null if none
     *
     */
    public static void showWithTextButtonResIds(
            final FragmentManager theManager,
            final String theTitleText,
            final String theMessageText,
            final int ok,
            final int cancel,
            final DialogInterface.OnClickListener theClickListener
    ) {
        // Title and message are plain text here, but the button ids still name string resources,
        // with 0 selecting the common OK and Cancel texts.
        final ConfirmDialog confirm = new ConfirmDialog();
        confirm.useText = true;
        confirm.title = theTitleText;
        confirm.message = theMessageText;
        confirm.okResId = ok;
        confirm.cancelResId = cancel;
        confirm.clickListener = theClickListener;
        try {
            theManager.beginTransaction().add(confirm, TAG).commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }

    //  UI SPECIFIC OVERRIDES

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // A dialog rebuilt by the system gets back its texts; the listener cannot be kept.
        if (state != null) {
            useText = state.getBoolean("useText");
            title = state.getString("title");
            message = state.getString("message");
            titleResId = state.getInt("titleResId");
            messageResId = state.getInt("messageResId");
            okResId = state.getInt("okResId");
            cancelResId = state.getInt("cancelResId");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("useText", useText);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("titleResId", titleResId);
        outState.putInt("messageResId", messageResId);
        outState.putInt("okResId", okResId);
        outState.putInt("cancelResId", cancelResId);
    }

    //  Hook into the Android Fragment system and create an instance of our Dialog

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        int theOkResId = R.string.dlg_common_button_ok;
        int theCancelResId = R.string.dlg_common_button_cancel;
        binding = MessageDialogBinding.inflate(getLayoutInflater());
        final Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        try {
            // requireNonNull turns a missing window into an exception. That and any other failure
            // here are ignored, leaving the default background and title.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // requestFeature has to come before setContentView below; Android rejects it once
            // content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (final Exception ignore) {
        }
        dialog.setContentView(binding.getRoot());
        // A resource id of 0 means not set. Button ids then fall back to the common OK and Cancel
        // strings. A title id of 0 hides the title, and a message id of 0 keeps the layout's own
        // message text.
        if (this.okResId != 0) {
            theOkResId = this.okResId;
        }
        if (this.cancelResId != 0) {
            theCancelResId = this.cancelResId;
        }
        if (useText) {
            // In text mode, a null or empty title hides the title view.
            if (title != null && title.isEmpty() == false) {
                    binding.titleText.setVisibility(View.VISIBLE);
                    binding.titleText.setText(title);
            } else {
                binding.titleText.setVisibility(View.GONE);
            }
            binding.messageText.setText(message);
        } else {
            if (this.titleResId != 0) {
                binding.titleText.setText(this.getResources().getString(this.titleResId));
            } else {
                binding.titleText.setVisibility(View.GONE);
            }
            if (this.messageResId != 0) {
                // A bad message id is ignored, leaving the layout's message text.
                try {
                    binding.messageText.setText(this.getResources().getString(messageResId));
                } catch(final Exception ignore) {
                }
            }
            if (this.okResId != 0) {
                theOkResId = this.okResId;
            }
            if (this.cancelResId != 0) {
                theCancelResId = this.cancelResId;
            }
        }
        // Button texts are resolved here, after the fallbacks above, so any id given as okResId or
        // cancelResId must name a string resource.
        String theOkbutton = this.getResources().getString(theOkResId);
        String theCancelButton = this.getResources().getString(theCancelResId);
        binding.cancelButton.setText(theCancelButton);
        try {
            // Without a click listener the dialog is a plain notice: only OK is shown, and it just
            // closes. With a listener, OK and Cancel report their button to it.
            if (clickListener == null) {
                final ConfirmDialog self = this;
                binding.okButton.setOnClickListener(v -> self.onDefaultPositiveClick(v));
                binding.okButton.setText(theOkbutton);
                binding.cancelButton.setVisibility(View.GONE);
            } else {
                theOkbutton = this.getResources().getString(theOkResId);
                final ConfirmDialog self = this;
                binding.okButton.setOnClickListener(v -> self.onPositiveClick(dialog, v));
                binding.okButton.setText(theOkbutton);
                theCancelButton = this.getResources().getString(theCancelResId);
                binding.cancelButton.setOnClickListener(v -> self.onNegativeClick(dialog, v));
                binding.cancelButton.setText(theCancelButton);
            }
        } catch(final Exception ignore) {
        }
        return dialog;
    }

    //  Perform cleanup operations after the dialog has been dismissed from the screen

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
                dismissListener = null;
            }
            // A dismissal that bypassed the OK and Cancel handlers, such as the back key, still
            // reaches the listener as BUTTON_NEGATIVE. Both listeners are cleared after use, so
            // each fires at most once.
            if (clickListener != null) {
                clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                clickListener = null;
                dismiss();
            }
        } catch(final Exception e) {
            Log.e(TAG, "exception onDismiss", e);
        }
    }

    /**
     * The listener is called once on the next dismissal and then dropped.
     */
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener){
        dismissListener = onDismissListener;
    }
}
