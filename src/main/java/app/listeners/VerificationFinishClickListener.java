/*
 * Click handler of the welcome dialog shown after verification. It opens home, then finishes every
 * sign-in screen still open through the static current references those activities keep, and
 * finally finishes the verification screen itself.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.LoginActivity;
import net.brirotix.android.activities.LoginOptionActivity;
import net.brirotix.android.activities.SignupActivity;
import net.brirotix.android.activities.VerificationActivity;

/**
 * The welcome popup's button: opens home and closes the sign-in screens behind it.
 */
public final class VerificationFinishClickListener implements View.OnClickListener {
    public final VerificationActivity activity;
    public final Dialog dialog;

    public VerificationFinishClickListener(VerificationActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before its activity finishes, so its window is not left attached
        // to a finishing activity.
        dialog.dismiss();
        // Home starts first, so the finishes below only remove screens that sit behind it.
        HomeActivity.start(activity);
        // Each current can be null, for example when the user logged in without going through
        // sign-up, which is why every one is checked.
        if (SignupActivity.current != null) {
            SignupActivity.current.finish();
        }
        if (LoginActivity.current != null) {
            LoginActivity.current.finish();
        }
        if (LoginOptionActivity.current != null) {
            LoginOptionActivity.current.finish();
        }
        activity.finish();
    }
}
