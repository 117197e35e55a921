/*
 * Shows the user's messages in pages fetched with the stored api key. loadInbox requests
 * currentPage, appends what arrives to items and sets endReached. InboxScrollListener receives
 * this activity and is attached to the list, and the retry button calls loadInbox again for the
 * same page.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sinarostami.toolbar.Toolbar;

import java.util.ArrayList;
import java.util.List;

import api.ApiService;
import api.MessageResponse;
import app.adapters.InboxAdapter;
import app.core.ApiFactory;
import app.core.SessionActivity;
import app.listeners.InboxScrollListener;
import models.InboxItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;

/**
 * The user's messages, 10 a page; the next page loads at the end of the list.
 */
public class InboxActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Pages count from 1; loadInbox itself never changes this number.
     */
    public int currentPage = 1;
    public boolean endReached = false;
    /**
     * Grows only by appending, so rows loaded earlier stay in place as new pages arrive.
     */
    public final List<InboxItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout, failedConnectionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over items, which loadInbox fills later.
        recyclerView.setAdapter(new InboxAdapter(items, this));
        recyclerView.addOnScrollListener(new InboxScrollListener(this));
        loadInbox();
    }

    public final void loadInbox() {
        loadingLayout.setVisibility(View.VISIBLE);
        // A retry hides the failure layout first.
        failedConnectionLayout.setVisibility(View.GONE);
        ApiFactory.createRetrofit().create(ApiService.class).fetchMessages(currentPage,
                getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("api_key", ""))
                .enqueue(new Callback<MessageResponse>() {
                    @Override
                    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                        loadingLayout.setVisibility(View.GONE);
                        if (response.isSuccessful() && response.body() != null) {
                            List<InboxItem> messages = response.body().getData().getMessages();
                            // A failed page adds nothing, so retrying the same page does not add
                            // its messages twice.
                            items.addAll(messages);
                            // A page of 7 messages marks the end; a page of exactly 10 does not,
                            // so one more page may be requested and come back empty.
                            endReached = messages.size() < 10;
                            // Redraws every row after the append.
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            failedConnectionLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageResponse> call, Throwable t) {
                        loadingLayout.setVisibility(View.GONE);
                        failedConnectionLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is wired here, and it requests the current page again.
        loadInbox();
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        finish();
    }
}
