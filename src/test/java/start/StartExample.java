package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import api.AppSession;
import stubs.backend.BackendStandIn;

/**
 * The start command (README "Start"): does Android's part under Robolectric. It starts the
 * backend stand-in, lets Robolectric create the application the manifest names, starts the
 * manifest's launcher activity, prints the texts the screen shows and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendStandIn.start();
        // Robolectric installs no content provider of the manifest by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Robolectric creates the application, so its class is whatever the manifest declares;
        // printing it shows which one actually ran.
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // Matches MAIN plus LAUNCHER inside the app's own package only.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // get(0) throws if the manifest declares no launcher activity; if it declares several,
        // only the first one resolved is used.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        // Pins the intent to the resolved class, so the activity receives the same launch intent a
        // launcher would send.
        launch.setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, post-create, resume and visible, so the view tree exists
        // before the waits below.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Each round first blocks until an empty task has run on the session executor, then runs
        // the main-looper messages that are due. Repeating the round lets work queued by one round
        // be handled in the next.
        for (int i = 0; i < 6; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        // The EXACTLY specs force 480 by 800, the same size as the bitmap, so the drawing fills
        // the image one view pixel per image pixel.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value has no effect; the target directory must
            // already exist, or the stream constructor throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the tree depth first in child order. An INVISIBLE or GONE view stops the walk, so its
     * whole subtree is skipped. Buttons and EditTexts are TextViews too, so their texts are
     * printed, but empty texts are not.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
