/*
 * Handles the Retrofit reply to a vision board delete request sent from ViewVisionBoardActivity.
 * The loading dialog is closed first on every path. Success marks vision boards as changed,
 * confirms the deletion and finishes the activity.
 */
package app.listeners;

import app.core.AppUtils;
import dialogs.LoadingDialog;
import config.AppSettings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.brirotix.android.R;
import net.brirotix.android.activities.ViewVisionBoardActivity;

public final class VisionBoardDeleteCallback implements Callback<Object> {

    public final ViewVisionBoardActivity activity;
    public final LoadingDialog loadingDialog;

    public VisionBoardDeleteCallback(ViewVisionBoardActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }


    @Override
    public final void onResponse(Call<Object> call, Response<Object> response) {
        loadingDialog.dismiss();
        // Any 2xx reply counts, whatever its body. On failure the activity stays open: 403 shows
        // the server's error body, while other codes, like a network failure, show the generic
        // network message.
        if (response.isSuccessful()) {
            AppSettings.visionBoardsChanged = true;
            AppUtils.showInfoToast(activity, activity.getString(R.string.delete_vision_board));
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
    public final void onFailure(Call<Object> call, Throwable throwable) {
        loadingDialog.dismiss();
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
