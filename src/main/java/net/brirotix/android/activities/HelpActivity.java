/*
 * Loads the help list from the server with the stored api key and shows it as a vertical list.
 * onCreate wires the toolbar and the retry button, then calls loadHelp. loadHelp shows the loading
 * layout, and its callback either installs a new HelpAdapter or shows the failure layout.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sinarostami.toolbar.Toolbar;

import api.ApiService;
import api.HelpResponse;
import app.adapters.HelpAdapter;
import app.core.ApiFactory;
import app.core.SessionActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;

/**
 * The help pages; a row opens its page.
 */
public class HelpActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout, failedConnectionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the inbox layout, which is why the toolbar is retitled on the next line.
        setContentView(R.layout.activity_inbox);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.help);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadHelp();
    }

    /**
     * Hides the failure layout before each request, so a retry starts from the loading state.
     */
    public final void loadHelp() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);
        ApiFactory.createRetrofit().create(ApiService.class).fetchHelp(
                getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("api_key", ""))
                .enqueue(new Callback<HelpResponse>() {
                    @Override
                    public void onResponse(Call<HelpResponse> call, Response<HelpResponse> response) {
                        loadingLayout.setVisibility(View.GONE);
                        // Only a 2xx reply with a body fills the list; each success installs a
                        // fresh adapter that replaces the old rows.
                        if (response.isSuccessful() && response.body() != null) {
                            recyclerView.setAdapter(new HelpAdapter(response.body().getData().getHelps(), HelpActivity.this));
                        } else {
                            failedConnectionLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<HelpResponse> call, Throwable t) {
                        loadingLayout.setVisibility(View.GONE);
                        failedConnectionLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is wired to this handler.
        loadHelp();
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Any toolbar item closes the screen.
        finish();
    }
}
