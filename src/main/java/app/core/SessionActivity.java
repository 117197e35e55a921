/*
 * Base activity that tracks, in a shared static flag, whether any of its subclasses is in the
 * foreground, and stops background music when the user backs out of the task's root activity or
 * the UI is hidden.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import tasks.ActivityRunnable;

@SuppressLint("Registered")
public class SessionActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every subclass. When one subclass pauses and another resumes, the
     * later onResume sets it back to true.
     */
    public static boolean inForeground = false;

    @Override
    public void onBackPressed() {
        // isTaskRoot is true only for the task's first activity, where pressing back leaves the
        // app.
        if (isTaskRoot()) {
            AppUtils.stopBackgroundMusic(this);
        }
        super.onBackPressed();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 20: the UI is no longer visible
        if (level == 20) {
            AppUtils.stopBackgroundMusic(this);
        }
    }

    @Override
    public void onPause() {
        inForeground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        inForeground = true;
        // The Handler is created on the main thread during onResume, so ActivityRunnable with code
        // 2 runs there 1500 ms later.
        new Handler().postDelayed(new ActivityRunnable(this, 2), 1500);
    }

}
