/*
 * Lists motivationals in a vertical list, ten per page, building a new MotivationalAdapter over
 * the whole accumulated items list each time a page arrives. onCreateView finds the views,
 * attaches a MotivationalScrollListener that is given this fragment, wires pull-to-refresh and
 * starts the first load. Every load goes through loadItems, which picks a progress indicator,
 * stores a new pendingRequest token and enqueues fetchMotivationals; its callbacks return at once
 * unless their token is still current, then hide the indicators and append items, end paging or
 * show the failure layout.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiService;
import api.MotivationalResponse;

import app.adapters.MotivationalAdapter;
import app.core.ApiFactory;

import net.brirotix.android.R;
import net.brirotix.android.activities.SearchActivity;

/**
 * Paged list of motivationals. page, lastPage and isRefresh are read and written by the scroll
 * listener, the refresh callback and the response handler, so starting over means resetting all
 * three together.
 */
public class MotivationalFragment extends Fragment implements View.OnClickListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public RelativeLayout failedLayout;
    public RelativeLayout loadMoreLayout;

    /**
     * Raw list shared by reference with each adapter built over it, so clearing it empties what
     * the current adapter shows.
     */
    public final ArrayList items = new ArrayList<>();

    public int page = 1;
    public boolean lastPage = false;
    /**
     * Holds an adapter position taken from findFirstVisibleItemPosition, not a pixel offset; it is
     * read back only for pages after the first.
     */
    public int last_scrollY = 0;

    public boolean isRefresh = false;
    // The newest request still in flight, or null: the scroll listener waits for it, and the
    // answer to an older one is dropped.
    public Object pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_motivational, container, false);

        // The refresh and recycler views are looked up first because the scroll and refresh
        // listeners below are attached to them.
        setRefreshLayout(rootView);
        setRecyclerView(rootView);

        setupToolbar(rootView);

        setLoadingLayout(rootView);
        setLoadMoreLayout(rootView);
        setFailedInternetLayout(rootView);

        // The listener gets the fragment itself, so it can read and change the public paging
        // fields and call loadItems.
        recyclerView.addOnScrollListener(new MotivationalScrollListener(this));

        // pull to refresh reloads the list from the first page
        refreshLayout.setOnRefreshListener(() -> {
            items.clear();
            // The notify keeps the current adapter, which holds this same list, from showing rows
            // that are gone.
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            lastPage = false;
            page = 1;
            // isRefresh hides the full-screen loading layout for page 1, because the swipe spinner
            // already shows progress. It also makes the response clear the list once more.
            isRefresh = true;
            loadItems();
        });

        // The first load runs with page 1 and isRefresh false, so the full loading layout is
        // shown.
        loadItems();

        return rootView;
    }

    private void setRefreshLayout(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    }

    private void setRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Fixed size tells RecyclerView that item changes do not resize the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupToolbar(View rootView) {
        rootView.findViewById(R.id.imgHamburgerMenu).setOnClickListener(this);
        rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
        rootView.findViewById(R.id.txtSearch).setOnClickListener(this);
    }

    private void setLoadingLayout(View rootView) {
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
    }

    private void setLoadMoreLayout(View rootView) {
        loadMoreLayout = rootView.findViewById(R.id.loadMoreLayout);
    }

    private void setFailedInternetLayout(View rootView) {
        failedLayout = rootView.findViewById(R.id.failedInternetConnectionLayout);

        rootView.findViewById(R.id.btnRetry).setOnClickListener(this);
    }

    /**
     * Shows one indicator, hides the failure layout, then sends the current page; a new token is
     * stored before enqueueing, so a call made while another is in flight supersedes it.
     */
    public final void loadItems() {
        // Later pages keep the current list on screen. The position is saved so it can be restored
        // after the adapter is replaced, and only the small load-more bar is shown.
        if (page > 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // For example, if row 18 is first visible when page 3 is asked for, page 3's reply
            // scrolls back to row 18.
            last_scrollY = layoutManager.findFirstVisibleItemPosition();
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else if (!isRefresh) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Any earlier failure layout is hidden before every request, retries included.
        failedLayout.setVisibility(View.GONE);

        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);

        Context context = getActivity();
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        settings.edit().apply();
        // The key is read afresh on each request from the default preferences file.
        String API_KEY = settings.getString("api_key", "");

        // The chained assignment keeps this call's token in the callback while the field moves on
        // with newer calls.
        final Object request = pendingRequest = new Object();
        service
                .fetchMotivationals(page, API_KEY)
                .enqueue(new Callback<MotivationalResponse>() {
                    @Override
                    public void onResponse(Call<MotivationalResponse> call, Response<MotivationalResponse> response) {
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        // On a refresh the list is cleared again when the response arrives. The
                        // answer to a request sent before the swipe was already dropped above, so
                        // page 1 lands first.
                        if (isRefresh || refreshLayout.isRefreshing()) {
                            items.clear();
                            // Resetting isRefresh lets a later non-swipe page 1 load, such as a
                            // Retry, show the full loading layout again.
                            isRefresh = false;
                            refreshLayout.setRefreshing(false);
                        }

                        loadingLayout.setVisibility(View.GONE);
                        // Both indicators are hidden whichever one loadItems showed.
                        loadMoreLayout.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            if (response.body().getData().getMotivationals().size() > 0) {
                                items.addAll(response.body().getData().getMotivationals());
                                // A new adapter is built over the whole accumulated list on each
                                // page.
                                recyclerView.setAdapter(new MotivationalAdapter(items, getActivity()));
                                // A page shorter than 10 items ends paging. For example, 7 items
                                // sets lastPage. Exactly 10 asks for one more page, and if that
                                // page comes back empty the else branch sets lastPage.
                                lastPage = response.body().getData().getMotivationals().size() < 10;

                                if (page > 1) {
                                    // Replacing the adapter starts the list from the top, so for
                                    // later pages the value saved in loadItems is handed back.
                                    Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(last_scrollY);
                                }
                            } else {
                                // An empty page leaves the items and the adapter as they were.
                                lastPage = true;
                            }
                        } else {
                            // page is not rolled back, so Retry asks for the same page again.
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MotivationalResponse> call, Throwable t) {
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        // isRefresh stays set after a failure, so the next successful response
                        // still clears the list before adding to it.
                        if (isRefresh || refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        loadingLayout.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.GONE);
                        // As with an HTTP error, the list and page stay as they were.
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Retry reuses the current page number, including one the scroll listener has
                // already advanced.
                loadItems();
                break;
            case R.id.imgHamburgerMenu:
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("net.brirotix.android.activities.HOME_DRAWER"));
                break;
            case R.id.imgSearch:
            case R.id.txtSearch:
                // 0 is the value this tab passes to SearchActivity.launch; the other tabs pass 1
                // to 3.
                SearchActivity.launch(getActivity(), 0);
                break;
        }
    }
}
