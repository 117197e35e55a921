/*
 * Handles the server's reply to the access check made before adding a vision board. The loading
 * dialog is dismissed on both paths; a successful reply opens the upgrade popup or the board
 * editor, and a failed call shows a try-again-later toast.
 */
package app.boards;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.AccessDateResponse;

import app.core.AppUtils;

import net.brirotix.android.R;
import net.brirotix.android.activities.AddVisionBoardActivity;

import dialogs.LoadingDialog;

public final class VisionBoardAddCallback implements Callback<AccessDateResponse> {
    public final VisionBoardFragment fragment;
    public final LoadingDialog dialog;

    public VisionBoardAddCallback(VisionBoardFragment fragment, LoadingDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<AccessDateResponse> call, Response<AccessDateResponse> response) {
        dialog.dismiss();

        // An unsuccessful HTTP status ends here with no message.
        if (response.isSuccessful()) {
            int status = response.body().getData().getStatus();

            // Status -1 or 0 shows the upgrade popup, 1 opens the editor, and any other value does
            // nothing.
            if (status == -1 || status == 0) {
                AppUtils.showUpgradePopup(fragment.requireActivity());
            } else if (status == 1) {
                // The editor is started with false and five nulls, passing no existing board.
                AddVisionBoardActivity.startEdit(fragment.getActivity(), false, null, null, null, null, null);
            }
        }
    }

    @Override
    public void onFailure(Call<AccessDateResponse> call, Throwable t) {
        dialog.dismiss();
        AppUtils.showErrorToast(fragment.requireActivity(), fragment.getString(R.string.try_again_later));
    }
}
