/*
 * Opens the payment page for the plan tile this listener is bound to, or reloads the plans on
 * retry, and then closes the dialog. The tile comes from the view passed to the constructor, not
 * the clicked view.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.BuyDirectlyActivity;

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
        // An id that matches no branch only dismisses the dialog.
        int id = view.getId();
        if (id == R.id.monthlyLayout) {
            activity.openPaymentUrl(activity.monthlySku);
        } else if (id == R.id.treeMonthLayout) {
            activity.openPaymentUrl(activity.triMonthSku);
        } else if (id == R.id.sixMonthLayout) {
            activity.openPaymentUrl(activity.sixMonthSku);
        } else if (id == R.id.annualLayout) {
            activity.openPaymentUrl(activity.annualSku);
        } else if (id == R.id.btnRetry) {
            activity.loadPlans();
        }
        dialog.dismiss();
    }
}
