/*
 * Drives the navigation drawer list: a header row at position 0, followed by one row per
 * DrawerItem. Adapter position p shows item p-1, and a tap passes p-1 to onDrawerRowClick. Its
 * switch maps that index to a fixed destination: screens started by explicit intents, external
 * links, a rating intent, a web page, or the logout confirmation dialog. The index depends only on
 * position, so the caller's item order must match cases 0 to 13. After any tap the drawer closes
 * if it is open on the end side.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import app.core.AppUtils;
import app.listeners.SplashDialogClickListener;
import models.DrawerItem;

import net.brirotix.android.R;
import net.brirotix.android.activities.AboutActivity;
import net.brirotix.android.activities.BuyDirectlyActivity;
import net.brirotix.android.activities.ConsultActivity;
import net.brirotix.android.activities.HelpActivity;
import net.brirotix.android.activities.InboxActivity;
import net.brirotix.android.activities.ProfileActivity;
import net.brirotix.android.activities.ReferralActivity;
import net.brirotix.android.activities.SendSuggestionActivity;
import net.brirotix.android.activities.SettingActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.ui.IranSansTextViewMedium;

public final class DrawerAdapter extends RecyclerView.Adapter {

    // region Local Fields

    public final List<DrawerItem> items;
    /**
     * Used to inflate rows and start every destination. LogoutConfirmListener casts it to
     * AppCompatActivity, so logout needs it to be one.
     */
    public final Activity activity;
    /**
     * Closed after each row click.
     */
    public final DrawerLayout drawer;

    // endregion

    // region Constructors

    public DrawerAdapter(List<DrawerItem> items, DrawerLayout drawer, Activity activity) {
        this.items = items;
        this.activity = activity;
        this.drawer = drawer;
    }

    // endregion

    // region Overridden Methods

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header on its own.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an item row and HEADER_TYPE (0) is the header; only position 0 is the header.
        if (position > 0) {
            return 1;
        }
        return DrawerViewHolder.HEADER_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view;
        // Any type other than 1 gets the header layout.
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.drawer_row_item, parent, false);
        } else {
            //header
            view = LayoutInflater.from(activity).inflate(R.layout.drawer_row_header, parent, false);
        }
        // viewType is passed on so that only item rows look up their views and get a click
        // listener. The header holder has no click handling and null view fields.
        return new DrawerViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position 0 is the header, so items are shifted by one
        if (position > 0) {
            DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
            // The header binds nothing. Item position-1 supplies the icon, the title and whether
            // the divider shows; a hidden divider is INVISIBLE, so it keeps its space and rows
            // keep the same height.
            drawerViewHolder.iconView.setImageResource(items.get(position - 1).iconRes);
            drawerViewHolder.titleText.setText(items.get(position - 1).title);
            drawerViewHolder.lineView.setVisibility(items.get(position - 1).showLine ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // endregion

    // region Methods

    private void onDrawerRowClick(DrawerViewHolder holder, int index) {
        // index is the item index (adapter position minus one), not the adapter position. A value
        // outside 0..13 starts nothing but still reaches the drawer-closing check.
        switch (index) {
            case 0:
                //profile
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, InboxActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case 3:
                //get consult
                activity.startActivity(new Intent(activity, ConsultActivity.class));
                break;
            case 4:
                //shop
                Intent goToShop = new Intent(Intent.ACTION_VIEW);
                // The shop and ppl entries open their string-resource urls with ACTION_VIEW, so
                // the system picks the app that handles them.
                goToShop.setData(Uri.parse(activity.getString(R.string.shop_url)));
                activity.startActivity(goToShop);
                break;
            case 5:
                //ppl
                Intent goToPPL = new Intent(Intent.ACTION_VIEW);
                goToPPL.setData(Uri.parse(activity.getString(R.string.ppl_url)));
                activity.startActivity(goToPPL);
                break;
            case 6:
                //buy directly
                activity.startActivity(new Intent(activity, BuyDirectlyActivity.class));
                break;
            case 7:
                //rate in bazzar
                Intent goToBazzar = new Intent(Intent.ACTION_EDIT);
                goToBazzar.setData(Uri.parse(activity.getString(R.string.bazzar_rate_url)));
                // Fixing the package limits the intent to that one app. queryIntentActivities with
                // MATCH_DEFAULT_ONLY counts the activities that could take it, and zero means the
                // app is missing. In that case a toast is shown instead of starting an intent that
                // would throw ActivityNotFoundException.
                goToBazzar.setPackage("com.farsitel.bazaar");
                int grantApp = activity.getPackageManager().queryIntentActivities(goToBazzar, PackageManager.MATCH_DEFAULT_ONLY).size();
                if (grantApp > 0) {
                    activity.startActivity(goToBazzar);
                } else {
                    //bazzar not installed
                    AppUtils.showInfoToast(activity, activity.getString(R.string.CaffeBazzarNotInstalled));
                }
                break;
            case 8:
                //send suggestion
                activity.startActivity(new Intent(activity, SendSuggestionActivity.class));
                break;
            case 9:
                //help
                activity.startActivity(new Intent(activity, HelpActivity.class));
                break;
            // Opens a fixed server page through WebBrowserActivity.startWithRedirect, titled with
            // the sources string and with its last flag true.
            case 10:
                //sources
                WebBrowserActivity.startWithRedirect(activity, activity.getString(R.string.sources),
                        "https://www.mindful.example/api/v1/mono/" +
                                "\u0645" +
                                "\u0646" +
                                "\u0627" +
                                "\u0628" +
                                "\u0639", true);
                break;
            case 11:
                //about
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case 12:
                //invite friends
                activity.startActivity(new Intent(activity, ReferralActivity.class));
                break;
            case 13:
                //logout
                //region Logout Confirm Clicked
                final Dialog logoutPopup = new Dialog(activity);
                // The no-title feature must be requested before setContentView, or requestFeature
                // throws. requireNonNull fails at once if the dialog has no window.
                Objects.requireNonNull(logoutPopup.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                logoutPopup.setContentView(R.layout.popup_logout);
                // Lets the back key dismiss the dialog without logging out.
                logoutPopup.setCancelable(true);
                // Exit hands this holder and the dialog to LogoutConfirmListener. Cancel uses
                // SplashDialogClickListener with the dialog and the value 1.
                logoutPopup.findViewById(R.id.btnExit).setOnClickListener(new LogoutConfirmListener(holder, logoutPopup));
                logoutPopup.findViewById(R.id.btnCancel).setOnClickListener(new SplashDialogClickListener(logoutPopup, 1));
                logoutPopup.show();
                //endregion
                break;
        }

        // Runs after every case, logout included, so the drawer closes while the confirmation
        // dialog stays up.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawers();
        }
    }


    // endregion

    // region View Holder

    public final class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // region Static Fields

        public static final int HEADER_TYPE = 0;

        // endregion

        // region UI Fields

        public ImageView iconView;
        /**
         * Item-row views; they stay null in a header holder.
         */
        public IranSansTextViewMedium titleText;
        public View lineView;

        // endregion

        // region Constructors

        public DrawerViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only item rows get views and a click listener, so taps on the header do nothing.
            if (viewType == 1) {
                iconView = itemView.findViewById(R.id.imgIcon);
                titleText = itemView.findViewById(R.id.txtTitle);
                lineView = itemView.findViewById(R.id.line);
                itemView.setOnClickListener(this);
            }
        }

        // endregion

        // region Methods

        // gives the logout listener access to the adapter's activity
        DrawerAdapter getAdapter() {
            // DrawerAdapter.this is the enclosing adapter instance, reachable because the holder
            // is an inner, non-static class.
            return DrawerAdapter.this;
        }

        // endregion

        // region Overridden Methods

        @Override
        public void onClick(View view) {
            // Skips the header: adapter position 1 becomes index 0 (profile), and position 14
            // becomes index 13 (logout).
            onDrawerRowClick(this, getAdapterPosition() - 1);
        }

        // endregion
    }

    // endregion
}
