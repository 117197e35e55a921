package app.boards;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;

public final class MotivationalFragmentScrollListener extends RecyclerView.OnScrollListener {
    public final MotivationalFragment2 fragment;

    public MotivationalFragmentScrollListener(MotivationalFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // At the bottom, the network is checked before page++, so page never advances while
        // offline.
        if (!recyclerView.canScrollVertically(1)) {
            if (!fragment.lastPage && AppUtils.isNetworkConnected(fragment.requireActivity())) {
                fragment.page++;
                fragment.loadItems();
            }
        }
    }
}
