package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.BuyDirectlyActivity;

/**
 * Starts a purchase based on the view given at construction, not the clicked v.
 */
public final class PlanSelectClickListener implements View.OnClickListener {

    public final BuyDirectlyActivity activity;
    public final View view;
    public final Dialog dialog;

    public PlanSelectClickListener(BuyDirectlyActivity activity,View view,Dialog dialog) {
        this.activity=activity;
        this.view=view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int defaultCode = BuyDirectlyActivity.defaultCode;
        int id = view.getId();
        // An id that matches no branch buys nothing, but the dialog is still dismissed.
        if (id == R.id.monthlyLayout) {
            activity.purchase(activity.monthlyPlan);
        } else if (id == R.id.treeMonthLayout) {
            activity.purchase(activity.threeMonthPlan);
        } else if (id == R.id.sixMonthLayout) {
            activity.purchase(activity.sixMonthPlan);
        } else if (id == R.id.annualLayout) {
            activity.purchase(activity.annualPlan);
        } else if (id == R.id.btnRetry) {
            activity.retry();
        }
        dialog.dismiss();
    }
}
