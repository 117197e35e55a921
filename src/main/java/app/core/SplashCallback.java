/*
 * Receives biometric prompt outcomes for the splash screen and forwards them to the listener.
 * Every callback casts that listener to SplashActivity.ResultHandler. Success reports true and a
 * failed match reports false through onResult. An error instead shows the fingerprint layout and
 * starts the pulse animation on the handler's activity.
 */
package app.core;

import androidx.biometric.BiometricPrompt;
import android.view.View;

import net.brirotix.android.activities.SplashActivity;

public final class SplashCallback extends BiometricPrompt.AuthenticationCallback {
    public final SplashListener listener;

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // The cast throws ClassCastException if the listener is any other SplashListener
        // implementation.
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        // The fingerprint layout is made visible before the pulse starts.
        handler.activity.fingerPrintLayout.setVisibility(View.VISIBLE);
        handler.activity.animatePulse();
    }

    public SplashCallback(SplashListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onAuthenticationFailed() {
        // Called when a biometric is read but not recognised, while the prompt stays open, so
        // onResult(false) can fire several times before success or an error.
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        handler.onResult(false);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        handler.onResult(true);
    }
}
