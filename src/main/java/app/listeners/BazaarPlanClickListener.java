/*
 * Starts a purchase for the plan tile this listener is bound to, or retries loading, and then
 * closes the plan dialog. The branch comes from the view passed to the constructor, not the
 * clicked view v, so each tile needs its own listener instance.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.BuyFromBazaarActivity;

public final class BazaarPlanClickListener implements View.OnClickListener {

    public final BuyFromBazaarActivity activity;
    public final View view;
    public final String planId;
    public final Dialog dialog;

    public BazaarPlanClickListener(BuyFromBazaarActivity activity, View view, String planId, Dialog dialog) {
        this.activity = activity;
        this.view = view;
        this.planId = planId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String publicKey = BuyFromBazaarActivity.publicKey;
        // Each plan layout passes the activity's matching SKU field, a fixed int from 101 to 104
        // and planId to launchPurchaseFlow. An unknown id starts nothing but still falls through
        // to dismiss the dialog.
        switch (view.getId()) {
            case R.id.annualLayout:
                activity.billingHelper.launchPurchaseFlow(activity, activity.annualSku, 104, planId);
                break;
            case R.id.btnRetry:
                activity.retry();
                break;
            case R.id.monthlyLayout:
                activity.billingHelper.launchPurchaseFlow(activity, activity.monthlySku, 101, planId);
                break;
            case R.id.sixMonthLayout:
                activity.billingHelper.launchPurchaseFlow(activity, activity.sixMonthSku, 103, planId);
                break;
            case R.id.treeMonthLayout:
                activity.billingHelper.launchPurchaseFlow(activity, activity.threeMonthSku, 102, planId);
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
