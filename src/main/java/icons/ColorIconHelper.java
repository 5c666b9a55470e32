/*
 * Stateless map helpers. createIcon draws a dp-sized round marker bitmap for the Maps SDK, and
 * reverseGeocode asks the platform Geocoder for the single nearest address. Both use the calling
 * Activity as the context. Nothing is cached, so each call draws a new bitmap or runs a new
 * lookup.
 */
package icons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.util.List;

/**
 * Map helpers of the ride-order pages: marker icons in a colour, and the address at a point.
 */
public class ColorIconHelper {
    private static final int ICON_SIZE_DP = 24;

    /**
     * A round marker filled with the colour resource, with a white rim.
     */
    public static BitmapDescriptor createIcon(Activity activity, int colorRes) {
        // Converts 24 dp to pixels; at density 3.0 the bitmap is 72×72 px.
        int size = (int) (ICON_SIZE_DP * activity.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(ContextCompat.getColor(activity, colorRes));
        // The coloured disc is inset by one eighth of the size, so the white circle shows as a
        // rim. At 72 px the disc's radius is 36 − 9 = 27.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 8f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The address nearest to the point, or null when the geocoder finds none or cannot be asked.
     */
    public static Address reverseGeocode(Activity activity, double latitude, double longitude) {
        // Geocoder.isPresent() is false on devices without a geocoding backend, and then no lookup
        // is tried.
        if (activity == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(activity).getFromLocation(latitude, longitude, 1);
            return found != null && !found.isEmpty() ? found.get(0) : null;
        } catch (IOException | IllegalArgumentException e) {
            Log.e("ColorIconHelper", "Reverse geocoding failed", e);
            return null;
        }
    }
}
