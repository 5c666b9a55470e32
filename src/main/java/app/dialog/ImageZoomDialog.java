/*
 * Shows one image loaded from a URL with Picasso in a transparent dialog that fills the screen and
 * closes on an outside touch. The URL comes from the constructor, and the window is sized to the
 * full screen once the dialog is shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import net.payiq.kilpilahti.R;

import app.binding.ImageZoomDialogBinding;

public class ImageZoomDialog extends DialogFragment {

    public DialogInterface.OnClickListener clickListener;
    private final FragmentActivity activity;
    private final String imageUrl;

    /**
     * Used by the framework on re-creation; it leaves the image URL null.
     */
    public ImageZoomDialog() {
        this.activity = null;
        this.imageUrl = null;
    }

    /**
     * Casts the context, so it must be a FragmentActivity or the cast throws.
     */
    public ImageZoomDialog(Context context, String imageUrl) {
        activity = ((FragmentActivity) context);
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ImageZoomDialogBinding binding = ImageZoomDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        try {
            // A missing window makes requireNonNull throw; that is logged and the dialog is still
            // built.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception ex) {
            Log.e("ImageZoomActivity", "onCreateDialog: ", ex);
        }
        dialog.setContentView(binding.getRoot());

        // Picasso loads the image in the background and places it in the view when it arrives.
        Picasso.get().load(imageUrl).into(binding.imageView);
        dialog.setOnShowListener(di -> applyTransparentWindow(dialog, di));
        return dialog;
    }

    /**
     * Copies the current window attributes and changes only width and height to MATCH_PARENT,
     * keeping the other attributes; it runs on show so the size applies to the live window.
     */
    private static void applyTransparentWindow(Dialog dialog, DialogInterface di) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }
}
