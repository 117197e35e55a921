/*
 * Shows one meditation identified by the slug extra. onCreate wires the views, sizes the preview
 * image from the screen width and calls loadMeditation. That method toggles the loading and
 * failure layouts, fetches the item through ApiService.fetchUser with a relative article path, and
 * fills the title, description, preview image and a horizontal audio list from the response. The
 * retry button calls loadMeditation again after a failure, and Back also opens the home screen
 * when HomeActivity.homeInstance is null.
 */
package net.brirotix.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sinarostami.toolbar.Toolbar;
import com.squareup.picasso.Picasso;

import app.adapters.MeditationMusicAdapter;
import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;

import api.ApiService;
import api.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewMedium;
import net.brirotix.android.ui.IranSansTextViewNormal;

public class ViewMeditationActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    //region Static Fields

    public static final int DEFAULT_CODE = 0;

    //endregion

    //region Fields

    public IranSansTextViewNormal descriptionView;
    public IranSansTextViewMedium titleView;
    public ImageView previewImage;
    public String slug;
    public RecyclerView recyclerView;
    public RelativeLayout failedConnectionLayout;
    public RelativeLayout loadingLayout;

    //endregion

    //region Methods

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_meditation);

        this.slug = getIntent().getStringExtra("slug");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        titleView = findViewById(R.id.toolbarTitle);
        previewImage = findViewById(R.id.imgPreview);
        descriptionView = findViewById(R.id.txtDescription);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the audio items out in one side-scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);
        findViewById(R.id.btnRetry).setOnClickListener(this);

        // setClipToOutline exists only from API 21, so older devices skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            previewImage.setClipToOutline(true);
        }

        // Example: if the 32 dp margin comes to 96 px on a 1080 px wide screen, the preview height
        // is (1080 - 96) * 0.5 = 492 px.
        int margin = (int) AppUtils.dpToPx(this, 32);

        float multiplier = 0.5f;

        // Preview height is half of the screen width minus the margins
        float height = (AppUtils.getScreenWidth(this) - margin) * multiplier;

        // The cast assumes the preview's parent is a LinearLayout, and setLayoutParams is what
        // applies the new height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.height = (int) height;
        previewImage.setLayoutParams(layoutParams);

        loadMeditation();
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        finish();
    }

    /**
     * Each call, retries included, first shows the loading layout and hides the failure layout so
     * an earlier error is cleared.
     */
    public final void loadMeditation() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);
        String slug = this.slug;
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();
        // The path is relative, so it is resolved against the Retrofit instance's base URL; the
        // stored api_key goes in as api_token and is empty if unset.
        String url = "api/v1/article/" + slug + "?api_token=" + sharedPreferences.getString("api_key", "");

        Call<UserResponse> callGetUserDetails = ApiFactory.createRetrofit().create(ApiService.class).fetchUser(url);
        callGetUserDetails.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                // Success needs both a 2xx status and a parsed body; anything else falls through
                // to the failure layout.
                if (response.raw().isSuccessful() && response.body() != null) {
                    // The image path from the response is appended to the host returned by
                    // ApiFactory.imageHost, and Picasso loads it into the preview with no
                    // callback.
                    Picasso.get().load(ApiFactory.imageHost("https://www.service.example") + response.body().getData().getSingleMeditation().getImage().getUrl()).into(previewImage, null);
                    titleView.setText(response.body().getData().getSingleMeditation().getTitle());
                    descriptionView.setText(response.body().getData().getSingleMeditation().getDescription());
                    MeditationMusicAdapter adapter = new MeditationMusicAdapter(response.body().getData().getAudios(), response.body().getData().getSingleMeditation().getTitle(), ViewMeditationActivity.this);
                    recyclerView.setAdapter(adapter);
                    return;
                }
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }

            // Network or conversion errors land here and show the same failure layout as a bad
            // response.
            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * After normal Back handling, the home screen is started when HomeActivity.homeInstance is
     * null; SplashActivity can open this screen directly and finishes itself, so there may be no
     * home screen beneath it.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();

        if (HomeActivity.homeInstance == null)
            HomeActivity.start(this);
    }

    /**
     * Only the retry button uses this listener, so any click reloads.
     */
    @Override
    public void onClick(View v) {
        loadMeditation();
    }

    //endregion

}
