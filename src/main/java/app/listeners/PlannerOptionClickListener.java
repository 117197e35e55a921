package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import api.ApiService;
import app.core.ApiFactory;
import dialogs.LoadingDialog;
import app.prefs.PreferenceHelper;
import app.core.AppUtils;
import net.brirotix.android.activities.BuyDirectlyActivity;
import net.brirotix.android.activities.BuyFromBazaarActivity;
import net.brirotix.android.activities.ViewPlannerActivity;

/**
 * Handles planner option buttons. Type 0 deletes the planner shown in a ViewPlannerActivity. Any
 * other type opens the subscriptions: through Cafe Bazaar when it is installed, else directly.
 */
public final class PlannerOptionClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;
    public final int type;

    public PlannerOptionClickListener(Activity activity, Dialog dialog, int type) {
        this.type = type;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                ViewPlannerActivity plannerActivity = (ViewPlannerActivity) activity;
                // The loading dialog cannot be cancelled. PlannerDeleteCallback is the only thing
                // that dismisses it, on both success and failure.
                LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setCancelable(false);
                loadingDialog.show(plannerActivity.getSupportFragmentManager(), "");
                // The request path is built from the slug, for example slug "p-42" gives
                // "api/v1/article/p-42". A missing api_key is sent as an empty string.
                String url = "api/v1/article/" + plannerActivity.slug;
                ApiFactory.createRetrofit().create(ApiService.class)
                        .deleteItem(url,
                                PreferenceHelper.getString(plannerActivity.getSharedPreferences(plannerActivity.getPackageName() + "_preferences", 0), "api_key", ""),
                                "DELETE")
                        .enqueue(new PlannerDeleteCallback(plannerActivity, loadingDialog));
                // The options dialog closes right after enqueueing, without waiting for the reply.
                dialog.dismiss();

                break;
            }

            default: {
                activity.startActivity(new Intent(activity, AppUtils.isBazaarInstalled(activity) ? BuyFromBazaarActivity.class : BuyDirectlyActivity.class));
                dialog.dismiss();
                break;
            }
        }

    }
}
