/*
 * Encodes a string as a QR code with ZXing and turns the module matrix into an ARGB bitmap, one
 * pixel per matrix cell: black for set cells, white otherwise. render() takes the side length from
 * the layout's measured width, or from the display width, then shows the bitmap in the image view
 * and notifies the listener. Both the image view and the listener are optional, and the activity
 * supplies only display metrics.
 */
package barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a ticket's code as a QR code into an image view; the size follows the layout around the
 * image (or the screen width before the layout is measured).
 */
public class BarcodeRenderer {
    /** Told after each code has been drawn. */
    public interface OnRenderedListener {
        void onRendered(Bitmap bitmap);
    }

    private final FragmentActivity activity;
    private final ImageView image;
    private final ViewGroup layout;
    private final OnRenderedListener listener;

    public BarcodeRenderer(FragmentActivity activity, ImageView image, ViewGroup layout, @Nullable OnRenderedListener listener) {
        this.activity = activity;
        this.image = image;
        this.layout = layout;
        this.listener = listener;
    }

    /**
     * Draws the content as a QR code that takes the given percent of the available width.
     *
     * @return the drawn bitmap, or null when the content cannot be encoded
     */
    public Bitmap render(String content, int widthPercent) {
        // A layout width of zero means the layout has not been measured yet, so the display width
        // is used instead.
        int width = layout != null && layout.getWidth() > 0 ? layout.getWidth()
                : activity.getResources().getDisplayMetrics().widthPixels;
        // widthPercent is clamped to 1..100, and the result is raised to at least 64 pixels. For
        // example, width 1080 at 50 gives 540, while width 100 at 10 gives 10, which is raised to
        // 64.
        int size = Math.max(64, width * Math.min(100, Math.max(1, widthPercent)) / 100);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // MARGIN 1 asks for a one-module quiet zone instead of the QR writer's default of four.
        // UTF-8 lets non-ASCII content be encoded.
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // The matrix can come out larger than size when the code needs more modules than fit,
            // so its own dimensions are used below rather than size.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major fill: index y * width + x matches the stride passed to setPixels.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        // The view is updated on the calling thread, so when an image view is set, render() must
        // be called on the main thread.
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
        if (listener != null) {
            listener.onRendered(bitmap);
        }
        return bitmap;
    }
}
