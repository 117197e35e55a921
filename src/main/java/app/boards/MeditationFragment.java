/*
 * Shows every meditation in a two-column grid from a single fetchMeditations call, keeping no list
 * or paging state of its own. The first load, pull-to-refresh and Retry all call loadItems, which
 * hides the failure layout, shows the loading layout unless the swipe spinner is already running,
 * and lets either callback stop both indicators. A success builds a new MeditationAdapter over the
 * returned list; no request token is kept, so overlapping calls each apply their reply as it
 * arrives.
 */
package app.boards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiService;
import api.MeditationResponse;
import app.adapters.MeditationAdapter;
import app.core.ApiFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;
import net.brirotix.android.activities.SearchActivity;

/**
 * The meditation tab: every meditation in one list (the server pages none), again on a pull.
 */
public class MeditationFragment extends Fragment implements View.OnClickListener {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout, failedLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_motivational, container, false);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // MeditationAdapter's cells leave the outer gutters to the list: 25dp a side.
        int gutter = (int) app.core.AppUtils.dpToPx(requireActivity(), 25);
        recyclerView.setPadding(gutter, 0, gutter, 0);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        failedLayout = rootView.findViewById(R.id.failedInternetConnectionLayout);
        for (int id : new int[]{R.id.btnRetry, R.id.imgHamburgerMenu, R.id.imgSearch, R.id.txtSearch}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // A pull keeps the current grid on screen until the reply arrives, and a failure leaves it
        // in place while showing the failure layout.
        refreshLayout.setOnRefreshListener(this::loadItems);
        loadItems();
        return rootView;
    }

    public final void loadItems() {
        // When the swipe spinner is active it already shows progress, so the full loading layout
        // stays hidden.
        if (!refreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        failedLayout.setVisibility(View.GONE);
        Context context = requireActivity();
        // The key is read from the default preferences file on every load, so one saved after the
        // tab opened is used by the next request.
        String apiKey = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("api_key", "");
        ApiFactory.createRetrofit().create(ApiService.class).fetchMeditations(apiKey)
                .enqueue(new Callback<MeditationResponse>() {
                    @Override
                    public void onResponse(Call<MeditationResponse> call, Response<MeditationResponse> response) {
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.GONE);
                        // A successful reply without a body is shown as a failure, and the
                        // previous adapter stays.
                        if (response.isSuccessful() && response.body() != null) {
                            recyclerView.setAdapter(new MeditationAdapter(response.body().getData().getMeditations(), getActivity()));
                        } else {
                            failedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MeditationResponse> call, Throwable t) {
                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.GONE);
                        // The grid keeps its previous adapter, or stays without one on a first
                        // load.
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                });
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
            // imgSearch and txtSearch land here; 3 is the value this tab passes to
            // SearchActivity.launch.
            default:
                SearchActivity.launch(getActivity(), 3);
                break;
        }
    }
}
