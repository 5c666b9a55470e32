/*
 * Shows a text message passed in the launching intent and closes itself after a timeout,
 * optionally animating a check or cross mark beside it. onCreate inflates the layout, loads the
 * two animations and copies the extras into fields, keeping the field defaults when there are no
 * extras. onStart then either shows the plain text or calls showAnimatedMessage, and in both cases
 * posts closeActivity after timeoutMillis. In the animated case a second finish is posted when the
 * animation ends, again delayed by timeoutMillis. Back presses are swallowed, so the timeout is
 * the usual way out.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import net.payiq.kilpilahti.R;

import app.binding.DisplayMessageBinding;

import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Message Activity is activity that displays a message.
 */
public class DisplayMessageActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by onStart and showAnimatedMessage, so onCreate must have run
     * before either of them.
     */
    private DisplayMessageBinding binding;
    private Animation moveAnimation;
    private Animation fadeAnimation;
    private String message = "";
    private boolean showCheckMark = false;
    /**
     * When false, the mark becomes the cross mark drawn in red instead of the check mark.
     */
    private boolean showStatusText = true;
    /**
     * Used twice: as the delay before onStart's own close, and as the wait after the animation
     * ends before the listener finishes the activity.
     */
    private int timeoutMillis = 4000;

    /**
     * Finishes the activity nicely.
     */
    private void closeActivity() { finish(); }

    /**
     * Animate the message and check mark.
     *
     * @param delayMillis delay
     */
    private void showAnimatedMessage(final int delayMillis) {
        binding.text.setText(message);
        binding.text.setVisibility(View.VISIBLE);

        // The check mark is the default; only showStatusText == false swaps it, together with the
        // red colour.
        String statusMarker = getString(R.string.Check_mark);

        if (!showStatusText) {
            statusMarker = getString(R.string.X_mark);
            binding.checkMark.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        binding.checkMark.setText(statusMarker);

        // Passing true makes both animations share one interpolator, so the move and the fade run
        // together on the mark.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(moveAnimation);
        animation.addAnimation(fadeAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The mark becomes visible only once the animation starts, so it is never seen
                // standing still before moving.
                binding.checkMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation ends at some time T ≥ 0 after onStart, so this finish runs at T +
                // delayMillis, never before the close posted by onStart at timeoutMillis (both use
                // the same value).
                new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, delayMillis);
            }

            private void finishActivity() {
                DisplayMessageActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });
        binding.checkMark.startAnimation(animation);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The base context is replaced by the one LocaleWrapper.wrap returns before the activity
        // reads any resources, so strings loaded later come through it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DisplayMessageBinding.inflate(getLayoutInflater());
        final View view = binding.getRoot();
        setContentView(view);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        binding.toolbar.toolbarTitle.setText(R.string.app_name);
        // Both animations are loaded once here and reused each time showAnimatedMessage runs.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        // The text stays hidden until onStart fills and shows it.
        binding.text.setVisibility(View.GONE);

        try {
            // With no extras getExtras returns null and the next line throws the
            // NullPointerException caught below. Missing single keys fall back to defaults equal
            // to the field defaults.
            final Bundle extras = getIntent().getExtras();
            message = extras.getString("displayTxt", "");
            timeoutMillis = extras.getInt("timeOut", 4000);
            showCheckMark = extras.getBoolean("checkMark", false);
            showStatusText = extras.getBoolean("statusTxt", true);
        } catch (final NullPointerException ex) {
            // No extras: the defaults stay.
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible again, so the message is shown and
        // another delayed close is posted each time.
        if (showCheckMark)
            showAnimatedMessage(timeoutMillis);
        else {
            binding.text.setText(message);
            binding.text.setVisibility(View.VISIBLE);
        }

        // Posted to the main looper whichever branch ran; with the default 4000 the activity
        // closes four seconds after becoming visible.
        new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, timeoutMillis);
    }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onBackPressed() {
        // Do nothing: back press is ignored while the message is shown.
    }
}
