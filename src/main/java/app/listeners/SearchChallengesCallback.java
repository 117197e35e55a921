/*
 * Retrofit callback that puts challenge search results into SearchActivity. It works only through
 * the activity's loadingDialog, recyclerView and failedConnectionLayout.
 */
package app.listeners;

import android.view.View;

import api.ChallengeResponse;
import app.adapters.ChallengeAdapter;
import app.core.AppUtils;
import net.brirotix.android.R;
import net.brirotix.android.activities.SearchActivity;

/**
 * Shows challenge search results; each response replaces the list adapter, and the loading dialog
 * is always closed.
 */
public final class SearchChallengesCallback implements retrofit2.Callback<ChallengeResponse> {

    public final SearchActivity activity;

    public SearchChallengesCallback(SearchActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onResponse(retrofit2.Call<ChallengeResponse> call, retrofit2.Response<ChallengeResponse> response) {

        // Dismissed first on every path so the spinner never stays up; LoadingDialog.dismiss does
        // nothing when the dialog is detached.
        activity.loadingDialog.dismiss();

        // An error status or a missing body shows the failed-connection layout; an empty result
        // still installs an empty adapter and adds a toast.
        if (response.isSuccessful() && response.body() != null) {

            // Setting a new adapter drops earlier results rather than appending, so each search
            // shows only its own items.
            activity.recyclerView.setAdapter(new ChallengeAdapter(response.body().getData().getChallenges(), activity));

            if (response.body().getData().getChallenges().size() == 0) {

                AppUtils.showInfoToast(activity, activity.getString(R.string.search_has_no_result));
            }

        } else {

            // This callback never hides the layout again; it only makes it visible.
            activity.failedConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<ChallengeResponse> call, Throwable t) {

        activity.loadingDialog.dismiss();

        // Retrofit calls this for network errors and for bodies it could not convert, and they are
        // shown the same way as an error status.
        activity.failedConnectionLayout.setVisibility(View.VISIBLE);
    }
}
