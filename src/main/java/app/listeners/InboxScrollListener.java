package app.listeners;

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
        if (!recyclerView.canScrollVertically(1) && !activity.endReached) {

            // Each scroll-state change at the bottom advances one page, so loadInbox must read
            // currentPage after this increment.
            activity.currentPage++;

            activity.loadInbox();
        }
    }
}
