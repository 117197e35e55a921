/*
 * Lists challenges ten to a page in a vertical list whose single ChallengeAdapter reads the items
 * list directly, so pages are appended in place and announced with notifyDataSetChanged. The first
 * load, the bottom-of-list scroll listener, pull-to-refresh and Retry all go through loadItems,
 * which shows a progress indicator and enqueues fetchChallenges for the current page. page,
 * lastPage and pendingRequest are shared by those triggers and the callbacks, and each callback
 * first checks that its request is still the newest before touching them.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import api.ApiService;
import api.ChallengeResponse;
import app.adapters.ChallengeAdapter;
import app.core.ApiFactory;
import app.core.AppUtils;
import models.Challenge;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;
import net.brirotix.android.activities.SearchActivity;

/**
 * The challenge tab: pages of 10 challenges, more on reaching the end, all again on a pull.
 */
public class ChallengeFragment extends Fragment implements View.OnClickListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout, loadMoreLayout, failedLayout;
    /**
     * Handed once to the adapter, which is never replaced here, so it must be changed in place
     * rather than reassigned.
     */
    public final List<Challenge> items = new ArrayList<>();
    public int page = 1;
    public boolean lastPage = false;
    // The newest request still in flight, or null: the end of the list waits for it, and the
    // answer to an older one is dropped.
    public Object pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_motivational, container, false);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ChallengeAdapter(items, getActivity()));
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        loadMoreLayout = rootView.findViewById(R.id.loadMoreLayout);
        failedLayout = rootView.findViewById(R.id.failedInternetConnectionLayout);
        for (int id : new int[]{R.id.btnRetry, R.id.imgHamburgerMenu, R.id.imgSearch, R.id.txtSearch}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                // Runs when the scroll state changes with nothing left below. For example, with
                // page 2 loaded, lastPage false, no pending request and a network, page becomes 3
                // and is requested; when AppUtils.isNetworkConnected reports no network, nothing
                // is sent.
                if (!view.canScrollVertically(1) && !lastPage && pendingRequest == null && AppUtils.isNetworkConnected(requireActivity())) {
                    // After a failed load the same page is asked for again.
                    if (failedLayout.getVisibility() != View.VISIBLE) page++;
                    loadItems();
                }
            }
        });
        // items is kept until the reply: page 1 clears it only on success, so a failed pull leaves
        // the old list visible. The new request also supersedes any load-more still in flight.
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            lastPage = false;
            loadItems();
        });
        loadItems();
        return rootView;
    }

    public final void loadItems() {
        if (page > 1) {
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else if (!refreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        failedLayout.setVisibility(View.GONE);
        Context context = requireActivity();
        String apiKey = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("api_key", "");
        // Storing a fresh token before enqueueing makes the callbacks of every earlier call return
        // early, e.g. a pull during a page 3 load drops the page 3 reply.
        final Object request = pendingRequest = new Object();
        ApiFactory.createRetrofit().create(ApiService.class).fetchChallenges(page, apiKey)
                .enqueue(new Callback<ChallengeResponse>() {
                    @Override
                    public void onResponse(Call<ChallengeResponse> call, Response<ChallengeResponse> response) {
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        finishLoading();
                        // A successful reply with no body counts as a failure.
                        if (response.isSuccessful() && response.body() != null) {
                            List<Challenge> challenges = response.body().getData().getChallenges();
                            if (page == 1) {
                                items.clear();
                            }
                            items.addAll(challenges);
                            // Seven items ends paging; exactly ten allows one more request, whose
                            // empty reply then sets lastPage.
                            lastPage = challenges.size() < 10;
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            // page is not rolled back, and the scroll listener skips its increment
                            // while this layout is visible, so both Retry and scrolling ask for
                            // the same page again.
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ChallengeResponse> call, Throwable t) {
                        if (request != pendingRequest) return;
                        pendingRequest = null;
                        finishLoading();
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void finishLoading() {
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                loadItems();
                break;
            case R.id.imgHamburgerMenu:
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("net.brirotix.android.activities.HOME_DRAWER"));
                break;
            // Only imgSearch and txtSearch reach this branch, since those are the four views given
            // this listener.
            default:
                SearchActivity.launch(getActivity(), 1);
                break;
        }
    }
}
