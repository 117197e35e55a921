/*
 * Runs a one-time guided tour of four drawer menu icons when the drawer opens, and ignores the
 * other drawer events. onDrawerOpened checks a boolean in the app's private preferences file. If
 * it is unset, it builds one styled TapTarget per icon through createTarget and plays them as a
 * TapTargetSequence. It then stores the flag so later openings skip the tour. The activity
 * supplies the preferences, the font assets and the menu RecyclerView whose laid-out rows hold the
 * icons.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;

/**
 * Drives a one-time tour over drawer menu icons once the drawer opens; the other drawer events do
 * nothing.
 */
public final class HomeTourListener implements DrawerLayout.DrawerListener {

    /**
     * Supplies the context, assets and menuRecyclerView the tour is built from, for every drawer
     * opening while this listener is attached.
     */
    public final HomeActivity activity;

    public HomeTourListener(HomeActivity activity) {

        this.activity = activity;
    }

    /**
     * Called each time the drawer finishes opening; until the flag below is stored, every opening
     * runs the tour again.
     */
    @Override
    public final void onDrawerOpened(View drawerView) {

        Context context = activity;

        // The file name is the package name plus "_preferences", the same private file
        // ProfileUpdateCallback writes its profile keys to.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();

        // The default false makes the tour show on a fresh install or after app data is cleared.
        if (!sharedPreferences.getBoolean("drawer_tour_shown", false)) {

            // Fonts are loaded from assets only inside this branch, so openings after the tour
            // don't load them.
            Typeface normalTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/sans_normal.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/sans_bold.ttf");

            TapTargetSequence sequence = new TapTargetSequence(activity);
            // Four slots, one per icon; the sequence follows index order, so the index, not the
            // order of the assignments below, decides what is shown when.
            TapTarget[] targets = new TapTarget[4];

            // The icons of the drawer menu items 4 to 7 are highlighted one after another
            View consultationView = activity.menuRecyclerView.getLayoutManager().findViewByPosition(4).findViewById(R.id.imgIcon);
            // findViewByPosition only returns rows that are currently laid out, so this relies on
            // rows 4 to 7 being on screen in the open drawer.
            targets[0] = createTarget(consultationView, "\u0645\u0634\u0627\u0648\u0631\u0647",
                    "\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0648\u0631\u0647 \u062f\u0631 \u0632\u0645\u06cc\u0646\u0647 \u0647\u0627\u06cc \u0631\u0648\u0627\u0646\u0634\u0646\u0627\u0633\u06cc \u060c \u0642\u0627\u0646\u0648\u0646 \u062c\u0630\u0628 \u060c \u0645\u062f\u06cc\u062a\u06cc\u0634\u0646 \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u06a9\u0644\u0627\u0633 \u0647\u0627\u06cc \u0622\u0646\u0644\u0627\u06cc\u0646 \u0645\u062f\u06cc\u062a\u06cc\u0634\u0646 \u0648 \u06cc\u0648\u06af\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f.",
                    boldTypeface, normalTypeface);

            View shopView = activity.menuRecyclerView.getLayoutManager().findViewByPosition(5).findViewById(R.id.imgIcon);
            targets[1] = createTarget(shopView, "\u0641\u0631\u0648\u0634\u06af\u0627\u0647",
                    "\u067e\u0644\u0646\u0631 \u0647\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u06cc\u0632\u06cc \u0648 \u0634\u06a9\u0631\u06af\u0632\u0627\u0631\u06cc \u0645\u0627 \u0631\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0645\u0646\u0648\u06cc \u0641\u0631\u0648\u0634\u06af\u0627\u0647 \u0628\u0647 \u0635\u0648\u0631\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0648 \u062f\u0631 \u0627\u0633\u0631\u0639 \u0648\u0642\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                    boldTypeface, normalTypeface);

            // Row 7 goes into the last slot and row 6 (below) into slot 2, so the tour still walks
            // rows 4, 5, 6, 7 in order.
            View subscriptionView = activity.menuRecyclerView.getLayoutManager().findViewByPosition(7).findViewById(R.id.imgIcon);
            targets[3] = createTarget(subscriptionView, "\u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9",
                    "\u0634\u0645\u0627 \u0628\u0627 \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u062a\u0645\u0627\u0645\u06cc \u0645\u062d\u062a\u0648\u0627\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0628\u0647 \u0637\u0648\u0631 \u06a9\u0627\u0645\u0644 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0627 \u062a\u0645\u062f\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0647 \u0645\u0648\u0642\u0639 \u062f\u0631 \u0647\u0645\u0627\u0646 \u0622\u062e\u0631\u06cc\u0646 \u0631\u0648\u0632 \u0627\u0639\u062a\u0628\u0627\u0631 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u0631 \u0642\u0631\u0639\u0647 \u06a9\u0634\u06cc \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u0645\u0648\u0646\u0647 \u0634\u0631\u06a9\u062a \u06a9\u0646\u06cc\u062f.",
                    boldTypeface, normalTypeface);

            View representativesView = activity.menuRecyclerView.getLayoutManager().findViewByPosition(6).findViewById(R.id.imgIcon);
            targets[2] = createTarget(representativesView, "\u0646\u0645\u0627\u06cc\u0646\u062f\u06af\u0627\u0646",
                    "\u067e\u0644\u0646\u0631 \u0647\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u06cc\u0632\u06cc \u0648 \u0634\u06a9\u0631\u06af\u0632\u0627\u0631\u06cc \u0645\u0627 \u0631\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f  \u0627\u0632 \u0645\u0646\u0648\u06cc \u0646\u0645\u0627\u06cc\u0646\u062f\u06af\u0627\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u062d\u0636\u0648\u0631\u06cc ( \u0627\u0632 \u0645\u0631\u0627\u06a9\u0632 \u0641\u0631\u0648\u0634 \u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0645\u0627 \u062f\u0631 \u0633\u0631\u0627\u0633\u0631 \u0627\u06cc\u0631\u0627\u0646 ) \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                    boldTypeface, normalTypeface);

            // Targets are highlighted in array order.
            sequence.targets(targets);

            // start shows the first target and the rest follow as each is dismissed; the call
            // returns at once, so the flag is set while the tour is still on screen.
            sequence.start();

            SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            editor.apply();

            // The flag is written as soon as the sequence starts, not when it ends, so cancelling
            // the tour midway still counts as shown.
            editor.putBoolean("drawer_tour_shown", true);
            editor.commit();

            editor.apply();
        }
    }

    /**
     * Applies the shared tour styling to a target for the given view; the colour arguments are
     * resource ids, and only the view, texts and typefaces differ between calls.
     */
    private static TapTarget createTarget(View view, String title, String description, Typeface boldTypeface, Typeface normalTypeface) {

        TapTarget target = TapTarget.forView(view, title, description);

        target.dimColor(R.color.colorBlack);
        target.outerCircleAlpha(0.96f);
        target.outerCircleColor(R.color.colorPrimary);
        target.targetCircleColor(R.color.colorWhite);
        target.titleTextColor(R.color.colorWhite);
        target.descriptionTextColor(R.color.colorWhite);
        target.titleTextSize(20);
        target.descriptionTextSize(16);
        target.titleTypeface(boldTypeface);
        target.descriptionTypeface(normalTypeface);
        // cancelable(true) lets a tap outside the circle dismiss the target; tintTarget(false)
        // keeps the icon's own colours.
        target.cancelable(true);
        target.tintTarget(false);

        return target;
    }

    /**
     * Required by DrawerListener and left empty, because only a completed opening starts the tour.
     */
    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public final void onDrawerClosed(View drawerView) {

    }

    @Override
    public final void onDrawerStateChanged(int newState) {

    }
}
