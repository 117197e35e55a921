package app.listeners;

import android.content.Intent;

import app.core.AppUtils;
import net.brirotix.android.R;
import net.brirotix.android.activities.LoginActivity;
import net.brirotix.android.activities.VerificationActivity;

/**
 * Handles the login request result; the loading dialog is closed on every path, success or not.
 */
public final class LoginResponseCallback implements ka.d_2<Object> {

    public final LoginActivity activity;

    public final String phone;

    public LoginResponseCallback(LoginActivity activity, String phone) {

        this.activity = activity;

        this.phone = phone;
    }

    @Override
    public final void b(ka.b_2<Object> call, ka.y<Object> response) {

        activity.loadingDialog.close();

        if (response.a.I) {

            Intent intent = new Intent(activity, VerificationActivity.class);
            // The phone number is passed on as the "phone" extra; a 403 shows the server message,
            // and any other status is reported as a network failure.
            intent.putExtra("phone", phone);
            activity.startActivity(intent);

        } else if (response.a.w == 403) {

            AppUtils.showResponseMessage(activity, response.c);

        } else {

            AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
        }
    }

    @Override
    public final void c(ka.b_2<Object> call, Throwable t) {

        activity.loadingDialog.close();

        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
