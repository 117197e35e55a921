/*
 * Switches HomeActivity to the meditation or planner tab and then closes the dialog. It hides the
 * current fragment, shows the chosen one, records it as activeFragment and selects the matching
 * bottom navigation item.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;

public final class HomeTabClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final String tabName;
    public final Dialog dialog;

    public HomeTabClickListener(HomeActivity activity, String tabName, Dialog dialog) {
        this.activity = activity;
        this.tabName = tabName;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        HomeActivity instance = HomeActivity.homeInstance;
        // Only the exact name daily_meditation picks meditation. Every other tabName goes to the
        // planner, and a null tabName throws. Updating activeFragment keeps the next switch hiding
        // the right fragment.
        if (tabName.equals("daily_meditation")) {
            activity.fragmentManager.beginTransaction()
                    .hide(activity.activeFragment)
                    .show(activity.meditationFragment)
                    .commit();
            activity.activeFragment = activity.meditationFragment;
            activity.bottomNavigation.setSelectedItemId(R.id.action_meditation);
        } else {
            activity.fragmentManager.beginTransaction()
                    .hide(activity.activeFragment)
                    .show(activity.plannerFragment)
                    .commit();
            activity.activeFragment = activity.plannerFragment;
            activity.bottomNavigation.setSelectedItemId(R.id.action_planner);
        }
        dialog.dismiss();
    }
}
