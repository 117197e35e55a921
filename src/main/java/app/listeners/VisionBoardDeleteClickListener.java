/*
 * Sends a delete request for the vision board shown in ViewVisionBoardActivity and closes the
 * confirmation dialog. A non-cancelable loading dialog is shown first and handed to
 * VisionBoardDeleteCallback, which closes it when the reply arrives.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import api.ApiService;
import app.core.ApiFactory;
import dialogs.LoadingDialog;
import app.prefs.PreferenceHelper;
import net.brirotix.android.activities.ViewVisionBoardActivity;

public final class VisionBoardDeleteClickListener implements View.OnClickListener {

    public final ViewVisionBoardActivity activity;
    public final Dialog dialog;

    public VisionBoardDeleteClickListener(ViewVisionBoardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        loadingDialog.show(activity.getSupportFragmentManager(), "");
        // For example, slug "v-7" gives "api/v1/article/v-7". A missing api_key is sent as an empty
        // string.
        String url = "api/v1/article/" + activity.slug;
        // The call is enqueued, so the confirmation dialog closes at once while the loading dialog
        // stays up until the reply. deleteItem gets the path, the stored api_key and the method
        // name DELETE.
        ApiFactory.createRetrofit().create(ApiService.class)
                .deleteItem(url, PreferenceHelper.getString(activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0), "api_key", ""), "DELETE")
                .enqueue(new VisionBoardDeleteCallback(activity, loadingDialog));
        dialog.dismiss();
    }

}
