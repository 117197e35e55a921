/*
 * Runnable run from the splash that picks the next step and hands control back to the activity,
 * through either startBiometricAuth or navigateNext.
 */
package app.listeners;

import android.content.Context;

import androidx.biometric.BiometricManager;

import net.brirotix.android.activities.SplashActivity;

/**
 * Leaves the splash: through the biometric prompt when the user turned it on (setting
 * biometric_enabled) and the device can authenticate, otherwise straight on.
 */
public final class BiometricRedirectTask implements Runnable {
    public final SplashActivity activity;

    public BiometricRedirectTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Reads the default preferences file (package name plus "_preferences"), the same file
        // TimePickConfirmListener writes to. A missing key counts as off.
        boolean enabled = activity.getSharedPreferences(activity.getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getBoolean("biometric_enabled", false);
        // Any result other than BIOMETRIC_SUCCESS, such as no enrolled biometrics or no hardware,
        // skips the prompt.
        if (enabled && BiometricManager.from(activity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            activity.startBiometricAuth();
        } else {
            activity.navigateNext();
        }
    }
}
