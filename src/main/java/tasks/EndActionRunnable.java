/*
 * Continues the splash pulse animation: each run calls animatePulse again unless the splash is
 * finishing, and that check is what ends the loop once the screen closes.
 */
package tasks;

import net.brirotix.android.activities.SplashActivity;

/**
 * Runs when a pulse of the splash's fingerprint image ends, and starts the next one.
 */
public final class EndActionRunnable implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public EndActionRunnable(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.animatePulse();
        }
    }
}
