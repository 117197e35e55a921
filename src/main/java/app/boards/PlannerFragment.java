/*
 * Lists planners in a two-column grid, ten per page, and keeps the first page as JSON in an
 * OfflineDatabase so it can be shown when the fragment opens without a network. loadItems sends
 * fetchPlanners for the current page under a new pendingRequest token, and its callback caches
 * page 1, appends items, rebuilds the PlannerAdapter, toggles the empty state and restores the
 * scroll position. refresh resets paging and is called by pull-to-refresh and, when
 * AppSettings.plannersChanged is set, by onResume. The add buttons first run fetchAccessDate
 * behind a blocking LoadingDialog and hand the result to PlannerAddCallback.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiService;
import api.PlannerResponse;

import app.adapters.PlannerAdapter;
import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.OfflineDatabase;

import config.AppSettings;

import net.brirotix.android.R;
import net.brirotix.android.activities.SearchActivity;

import models.PlannerItem;

import dialogs.LoadingDialog;

/**
 * Paged planner grid that keeps an offline copy of the first page. It reloads on resume when
 * AppSettings.plannersChanged has been set.
 */
public class PlannerFragment extends Fragment implements View.OnClickListener {
    public static final int DEFAULT_STATE = 0;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public RelativeLayout failedLayout;
    public RelativeLayout loadMoreLayout;
    public RelativeLayout emptyLayout;
    public LinearLayout addPlannerButton;
    /**
     * Network-loaded planners only; cached ones shown offline never enter this list, so its size
     * drives the empty state.
     */
    public final ArrayList<PlannerItem> items = new ArrayList<>();
    public int page = 1;
    public boolean lastPage = false;
    /**
     * Adapter position from findFirstVisibleItemPosition, read back after each later page replaces
     * the adapter.
     */
    public int last_scrollY = 0;
    /**
     * Set by refresh from its argument: true for a pull, so page 1 skips the full loading layout,
     * and the reply then clears items and stops the spinner.
     */
    public boolean refreshing = false;
    // The newest request still in flight, or null: the scroll listener waits for it, and the
    // answer to an older one is dropped.
    public Object pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_planner, container, false);

        // Views are found before the listeners and the first load, all of which use these fields.
        setRefreshLayout(rootView);
        setRecyclerView(rootView);
        setupToolbar(rootView);

        setLoadingLayout(rootView);
        setLoadMoreLayout(rootView);
        setFailedInternetLayout(rootView);
        // setEmptyLayout also finds the add button whose visibility mirrors the empty state.
        setEmptyLayout(rootView);

        recyclerView.addOnScrollListener(new PlannerScrollListener(this));
        // A pull passes true, so the swipe spinner alone shows progress for page 1.
        refreshLayout.setOnRefreshListener(() -> refresh(true));

        // When offline at creation, the cached first page is shown instead. Pull-to-refresh still
        // goes to the network.
        if (AppUtils.isNetworkConnected(requireContext())) {
            loadItems();
        } else {
            loadCachedPlanners();
        }

        return rootView;
    }

    private void setRefreshLayout(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    }

    private void setRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the cast in loadItems holds.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    private void setupToolbar(View rootView) {
        rootView.findViewById(R.id.imgHamburgerMenu).setOnClickListener(this);
        rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
        rootView.findViewById(R.id.btnAddPlanner).setOnClickListener(this);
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

    private void setEmptyLayout(View rootView) {
        emptyLayout = rootView.findViewById(R.id.emptyPlannerLayout);
        // btnAddPlanner is hidden while items is empty, and btnAdd is registered here for the same
        // click branch, so both start the access check.
        addPlannerButton = rootView.findViewById(R.id.btnAddPlanner);

        rootView.findViewById(R.id.btnAdd).setOnClickListener(this);
    }

    /**
     * Empties items and resets page and lastPage before loading page 1; the old adapter is
     * notified at once because it shows the same list object. Calling loadItems also replaces
     * pendingRequest, so any page still loading is dropped.
     */
    public final void refresh(boolean refreshing) {
        // The flag is cleared before the request starts, so a change made during loading raises it
        // again for the next onResume.
        AppSettings.plannersChanged = false;
        this.items.clear();
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        this.lastPage = false;
        this.page = 1;
        this.refreshing = refreshing;
        loadItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The static flag is read on every resume, including the first one after onCreateView, so
        // a set flag there causes a second page 1 load that supersedes the first.
        if (AppSettings.plannersChanged) {
            // false shows the full loading layout rather than the swipe spinner.
            refresh(false);
        }
    }

    public final void loadItems() {
        // Later pages save the position for restoring after the adapter swap and show only the
        // load-more bar.
        if (page > 1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // For example, if row 14 is first visible when page 2 is requested, the page 2 reply
            // scrolls back to row 14.
            last_scrollY = layoutManager.findFirstVisibleItemPosition();
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else if (!refreshing) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Any earlier failure layout is hidden before every request, retries included.
        failedLayout.setVisibility(View.GONE);

        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);

        Context context = getActivity();
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        settings.edit().apply();
        // Read afresh from the default preferences file for every request.
        String API_KEY = settings.getString("api_key", "");

        // Keeping this call's token in a final local lets the callbacks compare it with the field,
        // which later calls overwrite.
        final Object request = pendingRequest = new Object();
        service
                .fetchPlanners(page, API_KEY)
                .enqueue(new Callback<PlannerResponse>() {
                    @Override
                    public void onResponse(Call<PlannerResponse> call, Response<PlannerResponse> response) {
                        // A reply to a superseded request, for example page 2 still loading when
                        // onResume calls refresh, returns here without touching items.
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        // On a refresh the list is cleared again here. The answer to a request sent
                        // before refresh() was already dropped above.
                        if (refreshing || refreshLayout.isRefreshing()) {
                            items.clear();
                            refreshing = false;
                            refreshLayout.setRefreshing(false);
                        }

                        // Both indicators are hidden whichever one loadItems showed.
                        loadingLayout.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            if (response.body().getData().getPlanners().size() > 0) {
                                // Only a non-empty first page overwrites the cache, so an empty
                                // reply keeps the previous offline list. The key must match the
                                // one in loadCachedPlanners.
                                if (page == 1) {
                                    // cache data
                                    List<PlannerItem> dataList = response.body().getData().getPlanners();
                                    // Page 1 is serialized with Gson and loadCachedPlanners reads
                                    // it back with PlannerListType, so the two must stay on the
                                    // same element type.
                                    String plannerList = new Gson().toJson(dataList);
                                    OfflineDatabase offlineDatabase = new OfflineDatabase(getContext());
                                    offlineDatabase.saveData("planner_list", plannerList);
                                }

                                items.addAll(response.body().getData().getPlanners());
                                // Pages hold at most 10 items by this check. 7 items ends paging;
                                // exactly 10 asks for another page, and if that page comes back
                                // empty lastPage is set.
                                lastPage = response.body().getData().getPlanners().size() < 10;
                            } else {
                                // An empty page ends paging; on page 1 it also leaves items empty,
                                // so the empty layout appears.
                                lastPage = true;
                            }

                            // The adapter is rebuilt even after an empty page, so the empty state
                            // below is re-evaluated after every successful response.
                            recyclerView.setAdapter(new PlannerAdapter(items, getActivity()));

                            // The empty layout and the add button are never visible at the same
                            // time.
                            emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                            addPlannerButton.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);

                            if (page > 1) {
                                // Replacing the adapter starts the list from the top, so the saved
                                // value is handed back for later pages.
                                Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(last_scrollY);
                            }
                        } else {
                            // page is not rolled back, so Retry sends the same page; the grid
                            // keeps its last adapter.
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<PlannerResponse> call, Throwable t) {
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        // refreshing stays true after a failure, so the next successful response
                        // still clears the list.
                        if (refreshing || refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        loadingLayout.setVisibility(View.GONE);
                        loadMoreLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Shows the cached first page when starting offline; it reads the text stored under the same
     * key loadItems writes, and never touches the network.
     */
    public final void loadCachedPlanners() {
        // get cached data
        String offlineData;
        OfflineDatabase database = new OfflineDatabase(getContext());
        offlineData = database.getData("planner_list");

        // Zero-length cached text is treated as nothing to show and reported with the failure
        // layout.
        if (offlineData.length() == 0) {
            failedLayout.setVisibility(View.VISIBLE);
        } else {
            // Cached items go only into the adapter, not into items, so the empty state is untouched
            // until a network load, and page 0 makes the scroll listener ask for page 1 first.
            List<PlannerItem> planners = new Gson().fromJson(offlineData, new PlannerListType().getType());
            recyclerView.setAdapter(new PlannerAdapter(planners, getActivity()));
            page = 0;
        }

        // This ends any spinner left running by a swipe.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // After an offline start with no cache, page is still 1, so Retry makes the first
                // network load.
                loadItems();
                break;
            case R.id.imgHamburgerMenu:
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("net.brirotix.android.activities.HOME_DRAWER"));
                break;
            case R.id.btnAdd:
            case R.id.btnAddPlanner:
                // Check access
                LoadingDialog loadingDialog = new LoadingDialog();
                // The user cannot dismiss this dialog; both paths of PlannerAddCallback hide it.
                loadingDialog.setCancelable(false);
                // Shown before the request is enqueued, so it covers the whole wait for
                // fetchAccessDate.
                loadingDialog.show(requireActivity().getSupportFragmentManager(), "");

                ApiService service = ApiFactory.createRetrofit().create(ApiService.class);

                Context context = requireActivity();
                SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
                settings.edit().apply();
                // The access check uses the same stored key as the planner requests.
                String API_KEY = settings.getString("api_key", "");

                service
                        .fetchAccessDate(API_KEY)
                        .enqueue(new PlannerAddCallback(this, loadingDialog));
                break;
            case R.id.imgSearch:
            case R.id.txtSearch:
                // 2 is this tab's value for SearchActivity.launch.
                SearchActivity.launch(getActivity(), 2);
                break;
        }
    }
}
