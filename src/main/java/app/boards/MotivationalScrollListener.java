/*
 * Loads the next page of the motivational list whenever a scroll-state change finds it unable to
 * scroll further down, using the fragment's page, lastPage and pendingRequest fields as shared
 * paging state.
 */
package app.boards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;

public final class MotivationalScrollListener extends RecyclerView.OnScrollListener {
    public final MotivationalFragment fragment;

    public MotivationalScrollListener(MotivationalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Direction 1 checks downward, so this holds at the bottom or when the content is too
        // short to scroll.
        if (!recyclerView.canScrollVertically(1)) {
            if (!fragment.lastPage && fragment.pendingRequest == null && AppUtils.isNetworkConnected(fragment.requireActivity())) {
                // After a failed load the same page is asked for again.
                if (fragment.failedLayout.getVisibility() != View.VISIBLE) fragment.page++;
                fragment.loadItems();
            }
        }
    }
}
