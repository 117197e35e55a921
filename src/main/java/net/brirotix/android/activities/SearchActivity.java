/*
 * Runs a search against one of five API endpoints, chosen by the integer "mode" extra that launch
 * puts on the intent. In the text modes the user types a query. Modes 2 and 4 make the field
 * read-only and open a date picker dialog, whose confirm button gets a SearchDateConfirmListener
 * built from the three pickers, the dialog and this activity. A search starts from the keyboard's
 * search action or the search icon. search() turns away empty input, then loadResults sets the
 * list layout, shows the loading dialog, hides the failure layout and enqueues a Retrofit call
 * that sends the stored api_key and the field's text. Each callback is built with this activity,
 * so the public fields are within its reach.
 */
package net.brirotix.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import api.ApiService;

import calendar.PersianCalendar;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;

import app.listeners.SearchDateConfirmListener;
import app.listeners.SearchMeditationsCallback;
import app.listeners.SearchChallengesCallback;
import app.listeners.SearchResultCallback;
import app.listeners.SearchPlannersCallback;
import app.listeners.SearchMotivationalsCallback;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;
import net.brirotix.numberpicker.NumberPicker;

import dialogs.LoadingDialog;

import app.prefs.PreferenceHelper;

public class SearchActivity extends SessionActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    public static final int DEFAULT_MODE = 0x00;

    public RelativeLayout failedConnectionLayout;
    public RecyclerView recyclerView;
    public IranSansEditTextNormal searchEditText;

    public LoadingDialog loadingDialog;

    /**
     * Set in onCreate from the "mode" extra, or -1 when the extra is absent. For -1 loadResults
     * matches no case and starts no request, and onCreate treats it as a text mode.
     */
    public int mode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        mode = getIntent().getIntExtra("mode", -1);

        searchEditText = findViewById(R.id.edSearch);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        failedConnectionLayout = findViewById(R.id.failedInternetConnectionLayout);

        findViewById(R.id.imgHamburgerMenu).setOnClickListener(this);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        findViewById(R.id.imgSearch).setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);

        // Modes 2 and 4 search by date, picked from a dialog instead of typed text
        if (mode == 2 || mode == 4) {
            // Clearing both focus flags stops a tap from focusing the field and opening the
            // keyboard. The tap then reaches onClick as R.id.edSearch and reopens the picker.
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
            searchEditText.setOnClickListener(this);

            // The picker opens straight away, so a date mode starts with the dialog rather than an
            // empty field.
            showDatePicker();
        } else {
            searchEditText.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            // requireNonNull throws a NullPointerException at once if no input method service is
            // returned. SHOW_FORCED opens the keyboard for the field that was just focused.
            Objects.requireNonNull(inputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Returning false for any other action leaves the
        // TextView's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        // Hides the keyboard that onCreate may have forced open, so it does not stay up after the
        // screen is gone.
        AppUtils.hideKeyboard(this);
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    public final void showDatePicker() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.popup_select_date);

        final NumberPicker yearNumberPicker = dialog.findViewById(R.id.npYear);
        final NumberPicker monthNumberPicker = dialog.findViewById(R.id.npMonth);
        final NumberPicker dayNumberPicker = dialog.findViewById(R.id.npDay);

        yearNumberPicker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf"));
        monthNumberPicker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf"));
        dayNumberPicker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf"));

        PersianCalendar pc = new PersianCalendar();

        // Years run from 1300 to the current PersianCalendar year. No bounds are set on the month
        // and day pickers here.
        yearNumberPicker.setMinValue(1300);
        yearNumberPicker.setMaxValue(pc.year);

        // Non-empty field text must be three integers separated by "/", in year/month/day order.
        // For example, "1399/5/12" gives year 1399, month 5 and day 12. An empty field starts the
        // pickers at today's PersianCalendar date instead.
        if (Objects.requireNonNull(searchEditText.getText()).toString().length() > 0) {

            String send = searchEditText.getText().toString();

            int year = Integer.parseInt(send.split("/")[0]);
            int month = Integer.parseInt(send.split("/")[1]);
            int day = Integer.parseInt(send.split("/")[2]);

            yearNumberPicker.setValue(year);
            monthNumberPicker.setValue(month);
            dayNumberPicker.setValue(day);
        } else {
            yearNumberPicker.setValue(pc.year);
            monthNumberPicker.setValue(pc.month);
            dayNumberPicker.setValue(pc.day);
        }

        // The pickers and the dialog are handed to SearchDateConfirmListener along with this
        // activity. Nothing in this method reads the values the user chooses.
        dialog.findViewById(R.id.btnConfirm).setOnClickListener(
                new SearchDateConfirmListener(this, yearNumberPicker, monthNumberPicker,
                        dayNumberPicker, dialog)
        );

        dialog.show();
    }

    /**
     * The mode must be 0 to 4 for loadResults to start a request. Any other value opens the
     * screen, but no search ever runs.
     */
    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    public final void search() {
        // Empty input never reaches loadResults. Date modes reopen the picker, and text modes show
        // a toast asking for text.
        if (Objects.requireNonNull(searchEditText.getText()).toString().length() == 0) {
            if (mode == 2 || mode == 4)
                showDatePicker();
            else
                AppUtils.showInfoToast(SearchActivity.this,
                        getString(R.string.please_enter_text));
            return;
        }

        loadResults();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgHamburgerMenu:
                finish();
                break;

            // edSearch only has this listener in modes 2 and 4, where onCreate registers it.
            case R.id.edSearch:
                showDatePicker();
                break;

            case R.id.btnRetry:
                // Retry runs the same mode again with whatever text the field holds now.
                loadResults();
                break;

            case R.id.imgSearch:
                search();
                break;
        }
    }

    public final void loadResults() {
        // Every case follows the same order: set the layout manager, show the loading dialog (made
        // non-cancelable in onCreate), hide the failure layout, then enqueue the call. Modes 0 and
        // 1 list results in one column, and modes 2 to 4 use a two-column grid.
        switch (mode) {

            case 0:
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                loadingDialog.show(getSupportFragmentManager(), "");
                failedConnectionLayout.setVisibility(View.GONE);

                ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
                // The key comes from the shared preferences file named package name +
                // "_preferences". An empty string is sent when no "api_key" is stored.
                service.searchMotivationals(
                        PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "api_key", ""),
                        Objects.requireNonNull(searchEditText.getText()).toString())
                        .enqueue(new SearchMotivationalsCallback(this));
                break;

            case 1:
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                loadingDialog.show(getSupportFragmentManager(), "");
                failedConnectionLayout.setVisibility(View.GONE);

                service = ApiFactory.createRetrofit().create(ApiService.class);
                service.searchChallenges(
                        PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "api_key", ""),
                        Objects.requireNonNull(searchEditText.getText()).toString())
                        .enqueue(new SearchChallengesCallback(this));
                break;

            case 2:
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                loadingDialog.show(getSupportFragmentManager(), "");
                failedConnectionLayout.setVisibility(View.GONE);

                service = ApiFactory.createRetrofit().create(ApiService.class);
                service.searchPlanners(
                        PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "api_key", ""),
                        Objects.requireNonNull(searchEditText.getText()).toString())
                        .enqueue(new SearchPlannersCallback(this));
                break;

            case 3:
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                loadingDialog.show(getSupportFragmentManager(), "");
                failedConnectionLayout.setVisibility(View.GONE);

                service = ApiFactory.createRetrofit().create(ApiService.class);
                service.searchMeditations(
                        PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "api_key", ""),
                        Objects.requireNonNull(searchEditText.getText()).toString())
                        .enqueue(new SearchMeditationsCallback(this));
                break;

            case 4:
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                loadingDialog.show(getSupportFragmentManager(), "");
                failedConnectionLayout.setVisibility(View.GONE);

                service = ApiFactory.createRetrofit().create(ApiService.class);
                // Mode 4 calls searchVisionBoards and uses the general SearchResultCallback rather
                // than a mode-specific one.
                service.searchVisionBoards(
                        PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "api_key", ""),
                        Objects.requireNonNull(searchEditText.getText()).toString())
                        .enqueue(new SearchResultCallback(this));
                break;
        }
    }

}
