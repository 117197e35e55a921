/*
 * Handles the reply to a login request. It first dismisses the activity's loading dialog. A
 * success opens the verification screen with the phone number, and a 403 shows the server's
 * message from the error body. Any other status, or a failed call, shows a network-failure toast.
 */
package app.listeners;

import android.content.Intent;

import app.core.AppUtils;
import net.brirotix.android.R;
import net.brirotix.android.activities.LoginActivity;
import net.brirotix.android.activities.VerificationActivity;

public final class LoginResponseCallback implements retrofit2.Callback<Object> {

    public final LoginActivity activity;

    /**
     * Passed unchanged to VerificationActivity as the "phone" extra.
     */
    public final String phone;

    public LoginResponseCallback(LoginActivity activity, String phone) {

        this.activity = activity;

        this.phone = phone;
    }

    @Override
    public final void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {

        activity.loadingDialog.dismiss();

        if (response.isSuccessful()) {

            Intent intent = new Intent(activity, VerificationActivity.class);
            intent.putExtra("phone", phone);
            activity.startActivity(intent);

        } else if (response.code() == 403) {

            AppUtils.showResponseMessage(activity, response.errorBody());

        } else {

            AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<Object> call, Throwable t) {

        activity.loadingDialog.dismiss();

        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
