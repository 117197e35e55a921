/*
 * Listener on the splash logo's animation that chains a second fade: when the first one ends, it
 * reveals textLayout and plays fadeInAnimation on it.
 */
package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import net.brirotix.android.activities.SplashActivity;

/**
 * Once the logo has faded in, the texts under it fade in too.
 */
public final class SplashAnimationListener implements Animation.AnimationListener {
    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Visibility is set before the animation starts; otherwise a GONE or INVISIBLE view would
        // stay unseen while the animation plays.
        activity.textLayout.setVisibility(View.VISIBLE);
        activity.textLayout.startAnimation(activity.fadeInAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
