/*
 * Shows one vision board entry, named by the "slug" intent extra, with its image, title,
 * description and date, and offers edit and delete from the toolbar. onCreate either calls
 * fetchBoard when online or rebuilds the entry from JSON cached in OfflineDatabase under the slug.
 * fetchBoard loads it asynchronously, passes it to bindBoard and caches it again. bindBoard sets
 * loaded, which the menu and image-click handlers require before they read board.
 */
package net.brirotix.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sinarostami.toolbar.Toolbar;

import java.util.Objects;

import api.ApiService;
import api.ArticleResponse;

import config.AppSettings;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.OfflineDatabase;
import app.core.SessionActivity;

import com.squareup.picasso.Picasso;

import app.listeners.AboutDialClickListener;
import app.listeners.VisionBoardDeleteClickListener;

import models.VisionBoardItem;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewNormal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewVisionBoardActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public static final int DEFAULT_INT = 0;

    public ImageView selectedImage;
    public IranSansTextViewNormal yearText;
    public IranSansTextViewNormal monthText;
    public IranSansTextViewNormal dayText;
    public IranSansTextViewNormal nameText;
    public IranSansTextViewNormal descriptionText;

    public RelativeLayout loadingLayout;
    public RelativeLayout failedConnectionLayout;

    /**
     * False until bindBoard completes; edit, delete and the image viewer all check it, because
     * board is null before that.
     */
    public boolean loaded = false;

    public String slug;
    public VisionBoardItem board;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_vision_board);

        slug = getIntent().getStringExtra("slug");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        selectedImage = findViewById(R.id.imgSelectedImage);
        yearText = findViewById(R.id.txtYear);
        monthText = findViewById(R.id.txtMonth);
        dayText = findViewById(R.id.txtDay);
        nameText = findViewById(R.id.edName);
        descriptionText = findViewById(R.id.edDescription);

        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout container = findViewById(R.id.imgContainer);

            container.setClipToOutline(true);
            selectedImage.setClipToOutline(true);
        }

        findViewById(R.id.btnRetry).setOnClickListener(this);
        selectedImage.setOnClickListener(this);

        // Online always fetches from the server; the cache is read only when no network is found.
        if (AppUtils.isNetworkConnected(this)) {
            fetchBoard();
        } else {
            OfflineDatabase db = new OfflineDatabase(this);
            String jsonStr = db.getArticle(slug);

            // An empty cached string counts as no stored copy, so the retry screen is shown and
            // nothing is bound.
            if (jsonStr.length() == 0) {
                failedConnectionLayout.setVisibility(View.VISIBLE);
            } else {
                Gson gson = new Gson();
                VisionBoardItem item = gson.fromJson(jsonStr, VisionBoardItem.class);
                bindBoard(item);
            }
        }
    }

    /**
     * Shared by onCreate and the retry button; it resets the failure layout so each attempt starts
     * from the loading state.
     */
    public final void fetchBoard() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);
        String slug = this.slug;
        SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.apply();
        // The token is read from the default-named preferences file and sent as a query parameter,
        // empty if none is stored.
        String apiToken = pref.getString("api_key", "");
        String url = "api/v1/article/" + slug + "?api_token=" + apiToken;
        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        Call<ArticleResponse> call = service.fetchArticle(url);
        call.enqueue(new Callback<ArticleResponse>() {
            @Override
            public void onResponse(Call<ArticleResponse> call, Response<ArticleResponse> response) {
                loadingLayout.setVisibility(View.GONE);
                // Only the HTTP status is checked here; the body and its data are then
                // dereferenced directly.
                if (response.raw().isSuccessful()) {
                    board = response.body().getData().getSingleVisionBoard();
                    bindBoard(board);
                    // Cache the board for offline viewing
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(board);
                    OfflineDatabase db = new OfflineDatabase(ViewVisionBoardActivity.this);
                    // Stored under the same slug that onCreate reads when offline, so the latest
                    // fetched board replaces any older copy.
                    db.saveArticle(slug, jsonStr);
                } else {
                    failedConnectionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArticleResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Used for both fetched and cached entries; the image URL is built from the same host and path
     * in onMenuItemClick and onClick, so all three must stay in agreement.
     */
    public final void bindBoard(VisionBoardItem board) {
        this.board = board;
        Picasso.get()
                .load(ApiFactory.imageHost("https://www.sample-site.example") + board.getImage().getPath())
                .into(selectedImage, null);

        nameText.setText(board.getTitle());
        descriptionText.setText(board.getDescription());

        // Both strings are split into year, month and day parts; getDateTime is first cut at the
        // space so only its date part remains.
        String[] date = board.getDate().split("-");
        String[] createdAt = board.getDateTime().split(" ");

        createdAt = createdAt[0].split("-");

        // The setting decides whether the creation date or the board date is shown
        boolean default_mode = AppSettings.gregorianDate;
        dayText.setText(default_mode ? createdAt[2] : date[2]);
        monthText.setText(default_mode ? createdAt[1] : date[1]);
        // substring(2) keeps the last two digits of a four-digit year.
        yearText.setText(default_mode ? createdAt[0].substring(2) : date[0].substring(2));

        loaded = true;
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (loaded) {
                    // Unlike the planner screen, the editor gets the slug, image URL, date, title
                    // and description as direct arguments rather than through a shared static
                    // field.
                    AddVisionBoardActivity.startEdit(this, true, slug, ApiFactory.imageHost("https://www.sample-site.example") + board.getImage().getPath(), board.getDate(), board.getTitle(), board.getDescription());
                }
                // The screen closes only once the editor opens.
                if (loaded) finish();
                break;
            case R.id.action_delete:
                if (loaded) {
                    Dialog dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    Objects.requireNonNull(window);
                    // requestFeature must run before setContentView, or Android rejects it.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_delete);
                    dialog.setCancelable(true);

                    dialog.findViewById(R.id.btnDelete).setOnClickListener(new VisionBoardDeleteClickListener(this, dialog));
                    dialog.findViewById(R.id.btnCancel).setOnClickListener(new AboutDialClickListener(dialog, 1));

                    dialog.show();
                }
                break;
            // The toolbar's home item closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSelectedImage:
                // Without a bound board there is no image path to open, so the tap is ignored.
                if (!loaded) break;
                String url = ApiFactory.imageHost("https://www.sample-site.example") + board.getImage().getPath();
                Intent intent = new Intent(this, ViewPhotoActivity.class);
                intent.putExtra("imgUrl", url);
                startActivity(intent);
                break;
            case R.id.btnRetry:
                // Retrying repeats the whole request and, on success, rebinds every field.
                fetchBoard();
                break;
        }
    }
}
