/*
 * Handles the server's reply to the access check made before adding a planner. Both paths dismiss
 * the loading dialog first; a successful reply opens either the upgrade popup or the planner
 * editor, and a failed call shows a try-again-later toast.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.AccessDateResponse;

import app.core.AppUtils;

import net.brirotix.android.R;
import net.brirotix.android.activities.AddPlannerActivity;

import dialogs.LoadingDialog;

public final class PlannerAddCallback implements Callback<AccessDateResponse> {
    public final PlannerFragment fragment;
    public final LoadingDialog dialog;

    public PlannerAddCallback(PlannerFragment fragment, LoadingDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<AccessDateResponse> call, Response<AccessDateResponse> response) {
        dialog.dismiss();

        // An unsuccessful HTTP status falls through with nothing shown beyond the dismissed
        // dialog.
        if (response.isSuccessful()) {
            int status = response.body().getData().getStatus();

            // Status -1 or 0 leads to the upgrade popup and 1 to the editor; any other value does
            // nothing.
            if (status == -1 || status == 0) {
                AppUtils.showUpgradePopup(fragment.requireActivity());
            } else if (status == 1) {
                Context activity = fragment.getActivity();
                Intent intent = new Intent(activity, AddPlannerActivity.class);
                // editMode is passed as false on this add path.
                intent.putExtra("editMode", false);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onFailure(Call<AccessDateResponse> call, Throwable t) {
        dialog.dismiss();
        AppUtils.showErrorToast(fragment.requireActivity(), fragment.getString(R.string.try_again_later));
    }
}
