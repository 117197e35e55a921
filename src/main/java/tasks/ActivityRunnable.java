/*
 * A Runnable that holds a screen and a mode and, when run, hands the screen to
 * AppUtils.resumeBackgroundMusic, which applies the foreground, page-screen and setting checks.
 */
package tasks;

import app.core.AppUtils;
import app.core.SessionActivity;

/**
 * Posted after a screen resumes: resumes the background music when its conditions hold.
 */
public final class ActivityRunnable implements Runnable {
    public final SessionActivity activity;
    public final int mode;

    public ActivityRunnable(SessionActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        AppUtils.resumeBackgroundMusic(activity);
    }
}
