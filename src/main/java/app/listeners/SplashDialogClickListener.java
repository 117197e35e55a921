/*
 * Click handler with two uses, chosen by type: it either asks the splash for biometric
 * authentication again or closes a dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.activities.SplashActivity;

/**
 * Type 0: the splash's fingerprint layout asks for the biometric prompt again. Type 1: dismisses
 * a dialog.
 */
public final class SplashDialogClickListener implements View.OnClickListener {
    /**
     * Must be a SplashActivity for type 0 and a Dialog for any other type; the cast happens only
     * when the view is clicked.
     */
    public final Object target;
    public final int type;

    public SplashDialogClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        if (type == 0) {
            ((SplashActivity) target).startBiometricAuth();
        } else {
            ((Dialog) target).dismiss();
        }
    }
}
