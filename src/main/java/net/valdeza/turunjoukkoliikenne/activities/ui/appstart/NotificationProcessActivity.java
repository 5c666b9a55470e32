/*
 * Shows a loading screen when the app is opened from a notification, then forwards the user. A
 * logged-in session goes to MainActivity with FAST_LOGIN set to true; otherwise AppStartActivity
 * starts in a new, cleared task. The activity finishes right after starting either one, so it does
 * not stay in the back stack.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.payiq.kilpilahti.R;

import api.AppSession;
import util.BackgroundImageLoader;

/**
 * Handles opening the app from a notification.
 */
public class NotificationProcessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        // The background image is requested with Picasso's OFFLINE network policy, so it is not
        // fetched from the network here.
        BackgroundImageLoader.load(this,
                (ImageView) findViewById(R.id.loadingBackgroundImage),
                "background_login",
                NetworkPolicy.OFFLINE);
        if (AppSession.getInstance().isLoggedIn()) {
            // Start main activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FAST_LOGIN", true);
            this.startActivity(intent);
        }
        else {
            // No login user, start the startup activity (login process)
            Intent intent = new Intent(this, AppStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }
        this.finish();
    }
}
