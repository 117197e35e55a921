/*
 * Handles the Retrofit reply to a vision board save request made from AddVisionBoardActivity. The
 * loading dialog is closed first on every outcome. A successful reply with a body marks vision
 * boards as changed, shows a confirmation, saves the body through the activity's static helper and
 * finishes the activity. Failures leave the activity open and show an error.
 */
package app.listeners;

import app.core.AppUtils;
import dialogs.LoadingDialog;
import config.AppSettings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.brirotix.android.R;
import net.brirotix.android.activities.AddVisionBoardActivity;

public final class AddVisionBoardCallback implements Callback<String> {

    public final AddVisionBoardActivity activity;
    public final LoadingDialog loadingDialog;

    public AddVisionBoardCallback(AddVisionBoardActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }


    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        loadingDialog.dismiss();
        // A 2xx reply with an empty body counts as a failure. It then gets the generic network
        // message, because its code is not 403.
        if (response.isSuccessful() && response.body() != null) {
            AppSettings.visionBoardsChanged = true;
            AppUtils.showInfoToast(activity, activity.getString(R.string.vision_board_edited));
            AddVisionBoardActivity.saveVisionBoardResponse(activity, response.body());
            activity.finish();
        } else {
            if (response.code() == 403) {
                AppUtils.showResponseMessage(activity, response.errorBody());
            } else {
                AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
            }
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable throwable) {
        loadingDialog.dismiss();
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
