/*
 * Retrofit callback for the sign-up request of SignupActivity. It closes the loading dialog, then
 * either moves on to VerificationActivity with the entered phone or reports the failure. A 403
 * shows the server's message from the error body, while other errors and network failures show a
 * generic network toast.
 */
package app.listeners;

import android.content.Intent;

import app.core.AppUtils;
import net.brirotix.android.R;
import net.brirotix.android.activities.SignupActivity;
import net.brirotix.android.activities.VerificationActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the sign-up request; on success the code sent to the phone is asked for.
 */
public final class SignupResponseCallback implements Callback<Object> {

    public final SignupActivity activity;

    public SignupResponseCallback(SignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<Object> call, Response<Object> response) {
        activity.loadingDialog.dismiss();
        if (response.isSuccessful()) {
            Intent intent = new Intent(activity, VerificationActivity.class);
            // The phone is read from the field when the answer arrives and passed on under the
            // extra key "phone".
            intent.putExtra("phone", activity.phoneField.getText().toString());
            // SignupActivity stays open behind the new screen; VerificationFinishClickListener
            // finishes it later through SignupActivity.current.
            activity.startActivity(intent);
        } else if (response.code() == 403) {
            AppUtils.showResponseMessage(activity, response.errorBody());
        } else {
            // Any other non-2xx status, such as 500, gets the same toast as a dropped connection.
            AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
        }
    }

    @Override
    public final void onFailure(Call<Object> call, Throwable t) {
        activity.loadingDialog.dismiss();
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
