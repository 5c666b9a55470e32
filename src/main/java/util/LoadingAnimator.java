package util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Shows a loading view pulsing while something loads, and hides it.
 */
public class LoadingAnimator {
    private final View view;
    private final Animation pulse;

    public LoadingAnimator(Context context, View view) {
        this.view = view;
        pulse = new AlphaAnimation(1f, 0.3f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(pulse);
        }
    }

    public void hide() {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
