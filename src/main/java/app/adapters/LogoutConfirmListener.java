/*
 * Handles the confirm button of the drawer's logout dialog. It shows a non-cancelable
 * LoadingDialog and sends the stored api_key to ApiService.logout asynchronously. A LogoutCallback
 * receives the loading dialog and the activity. The confirmation dialog is dismissed at once,
 * without waiting for the response.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiService;

import app.core.ApiFactory;
import app.core.LogoutCallback;

import dialogs.LoadingDialog;

public final class LogoutConfirmListener implements View.OnClickListener {

    // region Local Fields

    public final DrawerAdapter.DrawerViewHolder drawerHolder;
    public final Dialog dialog;

    // endregion

    // region Constructors

    public LogoutConfirmListener(DrawerAdapter.DrawerViewHolder drawerViewHolder, Dialog dialog) {
        this.drawerHolder = drawerViewHolder;
        this.dialog = dialog;
    }

    // endregion

    // region Overridden Methods

    @Override
    public void onClick(View v) {
        // Requires the drawer's activity to be an AppCompatActivity, whose support fragment
        // manager shows the LoadingDialog.
        final AppCompatActivity activity = (AppCompatActivity) drawerHolder.getAdapter().activity;
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        loadingDialog.show(activity.getSupportFragmentManager(), "");
        final ApiService api = ApiFactory.createRetrofit().create(ApiService.class);
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        prefs.edit().apply();
        // enqueue returns at once; nothing here closes the loading dialog, which is passed to
        // LogoutCallback.
        api.logout(prefs.getString("api_key", "")).enqueue(new LogoutCallback(loadingDialog, activity));
        dialog.dismiss();
    }

    // endregion
}
