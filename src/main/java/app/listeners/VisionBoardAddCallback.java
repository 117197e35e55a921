/*
 * Retrofit callback for creating a vision board from AddVisionBoardActivity. Every answer first
 * dismisses the loading dialog that was passed in. A successful answer with a body raises the
 * shared visionBoardsChanged flag, shows a toast, stores the body through saveVisionBoardResponse
 * and closes the screen. A 403 shows the server's message; anything else shows a network error
 * toast and leaves the screen open.
 */
package app.listeners;

import app.core.AppUtils;
import config.AppSettings;
import dialogs.LoadingDialog;
import net.brirotix.android.R;
import net.brirotix.android.activities.AddVisionBoardActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply to a new vision board: on success the list reloads, the board is kept for
 * offline use and the screen closes.
 */
public final class VisionBoardAddCallback implements Callback<String> {

    public final AddVisionBoardActivity activity;
    /**
     * Passed in rather than read from the activity, so it must be the dialog shown for this
     * request.
     */
    public final LoadingDialog loadingDialog;

    public VisionBoardAddCallback(AddVisionBoardActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        loadingDialog.dismiss();
        // A 2xx answer with no body fails this test and, not being 403, ends with the network
        // error toast.
        if (response.isSuccessful() && response.body() != null) {
            // Raised for whichever screen checks AppSettings.visionBoardsChanged; nothing in this
            // callback clears it.
            AppSettings.visionBoardsChanged = true;
            AppUtils.showInfoToast(activity, activity.getString(R.string.vision_board_added));
            AddVisionBoardActivity.saveVisionBoardResponse(activity, response.body());
            activity.finish();
        } else if (response.code() == 403) {
            AppUtils.showResponseMessage(activity, response.errorBody());
        } else {
            AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
        }
    }

    @Override
    public final void onFailure(Call<String> call, Throwable t) {
        loadingDialog.dismiss();
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
