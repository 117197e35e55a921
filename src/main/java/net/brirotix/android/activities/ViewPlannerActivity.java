/*
 * Shows one saved planner entry, named by the "slug" intent extra, and lets the user open its
 * photo, edit it or delete it. onCreate finds the views and then either calls fetchPlan when a
 * network is present, or rebuilds the entry from JSON cached in OfflineDatabase under the same
 * slug. fetchPlan requests the entry asynchronously, passes it to bindPlan and writes it back to
 * that cache, so a later offline visit shows the last fetched copy. bindPlan fills the date, the
 * statement and six list sections and then sets loaded, which the menu handler checks before it
 * reads plan.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.sinarostami.toolbar.Toolbar;

import java.util.Objects;

import api.ApiService;
import api.PlannerResponse;

import config.AppSettings;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.OfflineDatabase;
import app.core.SessionActivity;

import com.squareup.picasso.Picasso;

import app.listeners.DialogClickListener;
import app.listeners.PlannerOptionClickListener;

import models.PickerItem;
import models.PlannerItem;
import models.PlannerContent;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansTextViewNormal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewPlannerActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public static final int DEFAULT_INT = 0;

    public RelativeLayout dailyThanksLayout;
    public IranSansTextViewNormal dailyThanksText;
    public RelativeLayout dailyExpensesLayout;
    public IranSansTextViewNormal dailyExpensesText;
    public RelativeLayout todayPlanLayout;
    public IranSansTextViewNormal todayPlanText;
    public RelativeLayout affirmativeSentenceLayout;
    public IranSansTextViewNormal affirmativeSentenceText;
    public RelativeLayout goodThingsLayout;
    public IranSansTextViewNormal goodThingsText;
    public RelativeLayout workTomorrowLayout;
    public IranSansTextViewNormal workTomorrowText;

    public IranSansTextViewNormal statementText;
    public ImageView plannerImage;
    public LinearLayout defImageLayout;
    public IranSansTextViewNormal yearText;
    public IranSansTextViewNormal monthText;
    public IranSansTextViewNormal dayText;
    /**
     * Stays false until bindPlan finishes, so the edit and delete menu actions do nothing while
     * the entry is loading or after a failed load.
     */
    public boolean loaded = false;
    /**
     * The entry currently shown; set by bindPlan on both the online and the cached path, and
     * handed to the editor through AppSettings.selectedPlanner.
     */
    public PlannerItem plan;
    /**
     * imageUrl is built in bindPlan and read by onClick, so it is null if the image is tapped
     * before any entry is bound; slug is the key for both the server request and the offline
     * cache.
     */
    public String imageUrl, slug;

    public RelativeLayout loadingLayout;
    public RelativeLayout failedConnectionLayout;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_planner);

        slug = getIntent().getStringExtra("slug");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        statementText = findViewById(R.id.txtStatement);
        plannerImage = findViewById(R.id.imgPlanner);
        defImageLayout = findViewById(R.id.defImageLayout);
        yearText = findViewById(R.id.txtYear);
        monthText = findViewById(R.id.txtMonth);
        dayText = findViewById(R.id.txtDay);

        dailyThanksLayout = findViewById(R.id.dailyThanksLayout);
        dailyThanksText = findViewById(R.id.txtDailyThanks);
        dailyExpensesLayout = findViewById(R.id.dailyExpensesLayout);
        dailyExpensesText = findViewById(R.id.txtDailyExpenses);
        todayPlanLayout = findViewById(R.id.todayPlanLayout);
        todayPlanText = findViewById(R.id.txtTodayPlan);
        affirmativeSentenceLayout = findViewById(R.id.affirmativeSentenceLayout);
        affirmativeSentenceText = findViewById(R.id.txtAffirmativeSentence);
        goodThingsLayout = findViewById(R.id.goodThingsLayout);
        goodThingsText = findViewById(R.id.txtGoodThings);
        workTomorrowLayout = findViewById(R.id.workTomorrowLayout);
        workTomorrowText = findViewById(R.id.txtWorkTomorrow);

        loadingLayout = findViewById(R.id.loadingLayout);
        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);

        // setClipToOutline exists only from API 21, so older devices skip the clipping of the
        // container and image to their outlines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout container = findViewById(R.id.imgContainer);

            container.setClipToOutline(true);
            plannerImage.setClipToOutline(true);
        }

        findViewById(R.id.btnRetry).setOnClickListener(this);
        plannerImage.setOnClickListener(this);

        // The network check picks the source: online always goes to the server, and the cache is
        // read only when offline.
        if (AppUtils.isNetworkConnected(this)) {
            fetchPlan();
        } else {
            OfflineDatabase db = new OfflineDatabase(this);
            String jsonStr = db.getArticle(slug);

            // An empty cached string is treated as nothing stored for this slug, so only the retry
            // screen appears and no fields are bound.
            if (jsonStr.length() == 0) {
                failedConnectionLayout.setVisibility(View.VISIBLE);
            } else {
                Gson gson = new Gson();
                // The cached JSON was written by fetchPlan with Gson from a PlannerItem, so the
                // same type reads it back.
                PlannerItem item = gson.fromJson(jsonStr, PlannerItem.class);
                bindPlan(item);
            }
        }
    }

    /**
     * Also run by the retry button; hiding the failure layout first means a second attempt starts
     * from the loading screen rather than on top of the old error.
     */
    public final void fetchPlan() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedConnectionLayout.setVisibility(View.GONE);
        // A local copy of the slug is captured by the callback and used as the cache key when the
        // response arrives.
        String slug = this.slug;
        SharedPreferences pref = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.apply();
        // The token comes from the app's default-named preferences file; with no stored key it is
        // empty and the request is still sent with an empty api_token.
        String apiToken = pref.getString("api_key", "");
        String url = "api/v1/article/" + slug + "?api_token=" + apiToken;
        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        Call<PlannerResponse> call = service.fetchUrl(url);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread, so the callbacks may touch views directly.
        call.enqueue(new Callback<PlannerResponse>() {
            @Override
            public void onResponse(Call<PlannerResponse> call, Response<PlannerResponse> response) {
                // Loading is hidden before the branch, so it disappears on both success and
                // failure.
                loadingLayout.setVisibility(View.GONE);
                // The && short-circuits, so getData is only read on a successful response, and an
                // entry with no data shows the retry screen instead of being bound or cached.
                if (response.raw().isSuccessful() && response.body().getData() != null) {
                    plan = response.body().getData().getSinglePlanner();
                    bindPlan(plan);
                    // Cache the plan for offline viewing
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(plan);
                    OfflineDatabase db = new OfflineDatabase(ViewPlannerActivity.this);
                    db.saveArticle(slug, jsonStr);
                } else {
                    failedConnectionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<PlannerResponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                failedConnectionLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from both the network callback and the offline path, so it must work on an item that
     * came only from the cache.
     */
    public final void bindPlan(PlannerItem plannerItem) {
        this.plan = plannerItem;
        imageUrl = ApiFactory.imageHost("https://www.sample-site.example") + plannerItem.getImage().getPath();
        // An empty image path shows the default image layout; any non-empty path hides it while
        // Picasso loads the image.
        defImageLayout.setVisibility(plannerItem.getImage().getPath().length() > 0 ? View.GONE : View.VISIBLE);

        Picasso.get()
                .load(imageUrl)
                .into(plannerImage, null);

        PlannerContent sections = plannerItem.getSections();
        // getDate is split on '-' and getDateTime first on a space and then on '-', so a value
        // like "YYYY-MM-DD hh:mm:ss" gives ["YYYY","MM","DD"]; fewer than three parts would throw
        // ArrayIndexOutOfBoundsException at the index reads below.
        String[] date = plannerItem.getDate().split("-");
        String[] createdAt = plannerItem.getDateTime().split(" ");

        createdAt = createdAt[0].split("-");
        // The setting decides whether the creation date or the plan date is shown
        boolean default_mode = AppSettings.gregorianDate;
        dayText.setText(default_mode ? createdAt[2] : date[2]);
        monthText.setText(default_mode ? createdAt[1] : date[1]);
        // substring(2) drops the first two characters, so a four-digit year is shown as its last
        // two digits.
        yearText.setText(default_mode ? createdAt[0].substring(2) : date[0].substring(2));

        String typeId = plannerItem.getSections().getTypeId();
        PickerItem typeItem = null;
        // The literal string "null" is handled like a real null, and both fall back to a random
        // item; any other value must be numeric, since Integer.parseInt throws
        // NumberFormatException otherwise.
        if (typeId != null && !typeId.equals("null") && typeId.length() > 0)
            typeItem = AppUtils.getItem(this, Integer.parseInt(typeId));
        else
            typeItem = AppUtils.getRandomItem(this);


        statementText.setText(typeItem.name);

        // Each of the six sections follows the same pattern: entries are numbered from 1 and
        // joined by newlines with none after the last, so ["a","b","c"] becomes "1. a\n2. b\n3.
        // c"; a null or empty list hides that section's layout instead.
        if (sections.getDailyThanks() != null && sections.getDailyThanks().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getDailyThanks().size(); i++) {
                builder.append((i + 1) + ". " + sections.getDailyThanks().get(i));
                if (i < sections.getDailyThanks().size() - 1)
                    builder.append("\n");
            }
            dailyThanksText.setText(builder.toString());
        } else dailyThanksLayout.setVisibility(View.GONE);

        if (sections.getTodayPlans() != null && sections.getTodayPlans().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getTodayPlans().size(); i++) {
                builder.append((i + 1) + ". " + sections.getTodayPlans().get(i));
                if (i < sections.getTodayPlans().size() - 1)
                    builder.append("\n");
            }
            todayPlanText.setText(builder.toString());
        } else todayPlanLayout.setVisibility(View.GONE);

        if (sections.getAffirmations() != null && sections.getAffirmations().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getAffirmations().size(); i++) {
                builder.append((i + 1) + ". " + sections.getAffirmations().get(i));
                if (i < sections.getAffirmations().size() - 1)
                    builder.append("\n");
            }
            affirmativeSentenceText.setText(builder.toString());
        } else affirmativeSentenceLayout.setVisibility(View.GONE);

        if (sections.getDailyExpenses() != null && sections.getDailyExpenses().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getDailyExpenses().size(); i++) {
                builder.append((i + 1) + ". " + sections.getDailyExpenses().get(i));
                if (i < sections.getDailyExpenses().size() - 1)
                    builder.append("\n");
            }
            dailyExpensesText.setText(builder.toString());
        } else dailyExpensesLayout.setVisibility(View.GONE);

        if (sections.getGoodThings() != null && sections.getGoodThings().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getGoodThings().size(); i++) {
                builder.append((i + 1) + ". " + sections.getGoodThings().get(i));
                if (i < sections.getGoodThings().size() - 1)
                    builder.append("\n");
            }
            goodThingsText.setText(builder.toString());
        } else goodThingsLayout.setVisibility(View.GONE);

        if (sections.getWorkTomorrow() != null && sections.getWorkTomorrow().size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < sections.getWorkTomorrow().size(); i++) {
                builder.append((i + 1) + ". " + sections.getWorkTomorrow().get(i));
                if (i < sections.getWorkTomorrow().size() - 1)
                    builder.append("\n");
            }
            workTomorrowText.setText(builder.toString());
        } else workTomorrowLayout.setVisibility(View.GONE);

        // Set last, so the menu actions only see an entry whose views were all filled.
        loaded = true;
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Guards against plan being null before the first successful bind.
                if (loaded) {
                    // The editor receives the entry only through the static
                    // AppSettings.selectedPlanner, so the slug is attached to it here to travel
                    // along.
                    plan.setSlug(slug);
                    AppSettings.selectedPlanner = plan;
                    Intent intent = new Intent(this, AddPlannerActivity.class);
                    intent.putExtra("editMode", true);
                    startActivity(intent);
                    // finish removes this screen, so leaving the editor does not return to a view
                    // of the entry as it was before editing.
                    finish();
                }
                break;
            case R.id.action_delete:
                if (loaded) {
                    Dialog dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    Objects.requireNonNull(window);
                    // Android requires requestFeature before setContentView, so removing the title
                    // must come first.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_delete);
                    dialog.setCancelable(true);

                    dialog.findViewById(R.id.btnDelete).setOnClickListener(new PlannerOptionClickListener(this, dialog, 0));
                    dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener(dialog, 1));

                    dialog.show();
                }
                break;
            // The toolbar's home item just closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPlanner:
                // imageUrl is passed as it was set by the last bindPlan.
                Intent intent = new Intent(this, ViewPhotoActivity.class);
                intent.putExtra("imgUrl", imageUrl);
                startActivity(intent);
                // also reloads the plan
            case R.id.btnRetry:
                fetchPlan();
                break;
        }
    }
}
