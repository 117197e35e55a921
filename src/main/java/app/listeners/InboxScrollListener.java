package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.brirotix.android.activities.InboxActivity;

public final class InboxScrollListener extends RecyclerView.OnScrollListener {

    public final InboxActivity activity;

    public InboxScrollListener(InboxActivity activity) {

        super();

        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // Loads the next page once the list can't scroll further down
        if (!recyclerView.canScrollVertically(1) && !activity.endReached && activity.loadingLayout.getVisibility() != View.VISIBLE) {

            // A scroll-state change at the bottom with no load in flight advances one page, or
            // asks for a failed page again, so loadInbox must read currentPage after this increment.
            if (activity.failedConnectionLayout.getVisibility() != View.VISIBLE) activity.currentPage++;

            activity.loadInbox();
        }
    }
}
