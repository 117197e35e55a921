/*
 * Composes a daily planner entry made of six lists of free-text lines, a picture and a statement,
 * and sends it to the server either as a new entry or as an edit of AppSettings.selectedPlanner.
 * onCreate builds one input row per section and, in edit mode, fills rows from the selected
 * planner. onClick then adds or removes rows, or on save turns each section into a JSON array
 * string and passes them to createPlanner or updatePlanner. Picking a picture runs through
 * ensureStorageAccess, openGallery, galleryLauncher and uCrop, and ends in onActivityResult, which
 * keeps the cropped bitmap for the save step. Each section's view list must stay in step with its
 * layout's children, because saving reads only the lists. A successful request sets the shared
 * plannersChanged flag, caches the returned planner offline and closes the screen.
 */
package net.brirotix.android.activities;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sinarostami.toolbar.Toolbar;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import api.ApiService;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.OfflineDatabase;
import app.core.SessionActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import calendar.PersianCalendar;

import dates.DateFormatter;

import config.AppSettings;

import dialogs.LoadingDialog;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;
import net.brirotix.android.ui.IranSansTextViewMedium;
import net.brirotix.android.ui.IranSansTextViewNormal;

import org.json.JSONArray;
import org.json.JSONObject;

import models.PlannerContent;
import models.PlannerItem;
import models.PickerItem;

/**
 * Acts as the click listener for the picture, the save button and every row button, and as the
 * toolbar's menu listener, so onClick tells these sources apart by view id first and then by tag.
 */
public class AddPlannerActivity extends SessionActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public static final int INITIAL_INDEX = 0;
    /**
     * Each list holds one section's row views in display order, matching the children added to the
     * section's layout. Saving and edit-mode filling read rows only through these lists, so a row
     * that sits in a layout but not in its list would be ignored.
     */
    public final ArrayList<View> thanksViews = new ArrayList<>();
    public final ArrayList<View> todayPlanViews = new ArrayList<>();
    public final ArrayList<View> affirmativeViews = new ArrayList<>();
    public final ArrayList<View> dailyExpenseViews = new ArrayList<>();
    public final ArrayList<View> goodThingViews = new ArrayList<>();
    public final ArrayList<View> workTomorrowViews = new ArrayList<>();
    public IranSansTextViewNormal statementView;
    public ImageView plannerImage;
    /**
     * Statement shown on the screen. Its id is sent with both create and update requests, so it
     * must be set before any save; onCreate sets it in both modes.
     */
    public PickerItem statement;
    public LinearLayout defaultImageLayout;
    public LinearLayout thanksInputLayout;
    public LinearLayout todayPlanInputLayout;
    public LinearLayout affirmativeInputLayout;
    public LinearLayout dailyExpensesInputLayout;
    public LinearLayout goodThingsInputLayout;
    public LinearLayout workTomorrowInputLayout;

    // Picked image goes to the crop screen
    public final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            // A cancelled picker or an empty result does nothing, and the crop step starts only
            // when a content Uri actually came back.
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                Uri selectedImageUri = result.getData().getData();
                if (selectedImageUri != null) {
                    startUCropActivity(selectedImageUri);
                }
            }
        }
    );

    /**
     * After the all-files access settings screen closes, onStorageManagerResult checks whether
     * access is now held; the result code itself is ignored.
     */
    public final ActivityResultLauncher<Intent> manageStorageLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onStorageManagerResult(this)
    );

    /**
     * Cropped picture, null until a crop succeeds. In create mode saving is refused while it is
     * null; in edit mode a null bitmap makes the request carry an empty image string.
     */
    public Bitmap selectedBitmap = null;
    /**
     * Read once from the intent extra. When true it changes the title, prefills the rows from
     * AppSettings.selectedPlanner, drops the picture requirement and sends saves through
     * updatePlanner.
     */
    public boolean editMode = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_planner);
        
        editMode = getIntent().getBooleanExtra("editMode", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        IranSansTextViewMedium title = findViewById(R.id.toolbarTitle);
        title.setText(getString(editMode ? R.string.edit_planner : R.string.add_planner));

        plannerImage = findViewById(R.id.imgPlanner);
        // setClipToOutline exists from API 21, so on older devices the picture is drawn without
        // being clipped to its container's outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.imgContainer).setClipToOutline(true);
            plannerImage.setClipToOutline(true);
        }
        statementView = findViewById(R.id.txtStatement);

        defaultImageLayout = findViewById(R.id.defImageLayout);
        thanksInputLayout = findViewById(R.id.dailyThanksInputLayout);
        todayPlanInputLayout = findViewById(R.id.todayPlanInputLayout);
        affirmativeInputLayout = findViewById(R.id.affirmativeSentenceInputLayout);
        dailyExpensesInputLayout = findViewById(R.id.dailyExpensesInputLayout);
        goodThingsInputLayout = findViewById(R.id.goodThingInputLayout);
        workTomorrowInputLayout = findViewById(R.id.workTomorrowInputLayout);

        findViewById(R.id.btnAdd).setOnClickListener(this);
        plannerImage.setOnClickListener(this);

        View.OnClickListener onClickListener = AddPlannerActivity.this;
        LayoutInflater layoutInflater = LayoutInflater.from(AddPlannerActivity.this);
        
        // Each section starts with one row tagged "1" whose button carries a fixed tag ("dt1",
        // "tp1", "as1", "de1", "gt1", "wt1"). onClick treats that tag as the add action, so this
        // first row can never be removed and every section keeps at least one row.
        View dailyThanksInput = layoutInflater.inflate(R.layout.layout_input_thanks, thanksInputLayout, false);
        dailyThanksInput.setTag("1");
        dailyThanksInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        dailyThanksInput.findViewById(R.id.btnAddRemove).setTag("dt1");
        thanksViews.add(dailyThanksInput);
        thanksInputLayout.addView(dailyThanksInput);
        
        View todayPlanInput = layoutInflater.inflate(R.layout.layout_input_today_plan, todayPlanInputLayout, false);
        todayPlanInput.setTag("1");
        todayPlanInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        todayPlanInput.findViewById(R.id.btnAddRemove).setTag("tp1");
        todayPlanViews.add(todayPlanInput);
        todayPlanInputLayout.addView(todayPlanInput);
        
        View affirmativeSentenceInput = layoutInflater.inflate(R.layout.layout_input_affirmative_sentence, affirmativeInputLayout, false);
        affirmativeSentenceInput.setTag("1");
        affirmativeSentenceInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        affirmativeSentenceInput.findViewById(R.id.btnAddRemove).setTag("as1");
        affirmativeViews.add(affirmativeSentenceInput);
        affirmativeInputLayout.addView(affirmativeSentenceInput);

        View dailyExpensesInput = layoutInflater.inflate(R.layout.layout_input_daily_expenses, dailyExpensesInputLayout, false);
        dailyExpensesInput.setTag("1");
        dailyExpensesInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        dailyExpensesInput.findViewById(R.id.btnAddRemove).setTag("de1");
        dailyExpenseViews.add(dailyExpensesInput);
        dailyExpensesInputLayout.addView(dailyExpensesInput);

        View goodThingInput = layoutInflater.inflate(R.layout.layout_input_good_things, goodThingsInputLayout, false);
        goodThingInput.setTag("1");
        goodThingInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        goodThingInput.findViewById(R.id.btnAddRemove).setTag("gt1");
        goodThingViews.add(goodThingInput);
        goodThingsInputLayout.addView(goodThingInput);

        View workTomorrowInput = layoutInflater.inflate(R.layout.layout_input_work_tomorrow, workTomorrowInputLayout, false);
        workTomorrowInput.setTag("1");
        workTomorrowInput.findViewById(R.id.btnAddRemove).setOnClickListener(onClickListener);
        workTomorrowInput.findViewById(R.id.btnAddRemove).setTag("wt1");
        workTomorrowViews.add(workTomorrowInput);
        workTomorrowInputLayout.addView(workTomorrowInput);

        // Edit mode requires the caller to have set AppSettings.selectedPlanner. onDestroy clears
        // it only when finishing, so it is still set when the activity is rebuilt after a
        // configuration change.
        if (editMode) {
            PlannerItem item = AppSettings.selectedPlanner;
            IranSansTextViewNormal yearText = findViewById(R.id.txtYear);
            IranSansTextViewNormal monthText = findViewById(R.id.txtMonth);
            IranSansTextViewNormal dayText = findViewById(R.id.txtDay);
            String date = item.getDate();
            // The stored date is expected to have three '-'-separated parts, year first. For the
            // form yyyy-MM-dd the parts are yyyy, MM and dd, and the year field shows only the
            // last two characters of yyyy.
            String[] dateSplit = date.split("-");
            dayText.setText(dateSplit[2]);
            monthText.setText(dateSplit[1]);
            yearText.setText(dateSplit[0].substring(2));

            // The picture URL is the image host joined to the stored relative path. The
            // placeholder layout stays visible only when that path is null or empty; otherwise
            // Picasso loads the stored picture into the preview.
            String imageUrl = ApiFactory.imageHost("https://www.planner-site.example") + item.getImage().getUrl();
            defaultImageLayout.setVisibility(item.getImage().getUrl() == null || item.getImage().getUrl().length() <= 0 ? View.VISIBLE : View.GONE);
            Picasso.get().load(imageUrl).into(plannerImage, null);

            PlannerContent content = item.getSections();

            // In each section the first stored line goes into the initial row, and every later
            // line first appends a row, so index i always has a row. With three stored lines, i=0
            // uses the row built above, while i=1 and i=2 each call the add method first. An empty
            // stored list leaves the initial row blank.
            for (int i = 0; i < content.getDailyThanks().size(); i++) {
                if (i > 0)
                    addThanks();
                IranSansEditTextNormal inputText = thanksViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getDailyThanks().get(i));
            }
            for (int i = 0; i < content.getTodayPlans().size(); i++) {
                if (i > 0)
                    addTodayPlan();
                IranSansEditTextNormal inputText = todayPlanViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getTodayPlans().get(i));
            }
            for (int i = 0; i < content.getAffirmations().size(); i++) {
                if (i > 0)
                    addAffirmativeSentence();
                IranSansEditTextNormal inputText = affirmativeViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getAffirmations().get(i));
            }
            for (int i = 0; i < content.getDailyExpenses().size(); i++) {
                if (i > 0)
                    addDailyExpense();
                IranSansEditTextNormal inputText = dailyExpenseViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getDailyExpenses().get(i));
            }

            for (int i = 0; i < content.getGoodThings().size(); i++) {
                if (i > 0)
                    addGoodThing();
                IranSansEditTextNormal inputText = goodThingViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getGoodThings().get(i));
            }
            for (int i = 0; i < content.getWorkTomorrow().size(); i++) {
                if (i > 0)
                    addWorkTomorrow();
                IranSansEditTextNormal inputText = workTomorrowViews.get(i).findViewById(R.id.edInput);
                inputText.setText(content.getWorkTomorrow().get(i));
            }
            // The statement is looked up by the numeric type id kept in the sections, which must
            // be a decimal integer string or parseInt throws. If the looked-up item has an empty
            // name, a random item replaces it, and that also changes the id sent on save.
            statement = AppUtils.getItem(this, Integer.parseInt(item.getSections().getTypeId()));
            if (statement.name.length() == 0)
                statement = AppUtils.getRandomItem(this);
            statementView.setText(statement.name);


        } else {
            IranSansTextViewNormal yearText = findViewById(R.id.txtYear);
            IranSansTextViewNormal monthText = findViewById(R.id.txtMonth);
            IranSansTextViewNormal dayText = findViewById(R.id.txtDay);
            String currentDate;
            int startIndex;
            // Date parts are picked by fixed position. The Persian formatter's output is read with
            // the year at characters 0–1, the month at 3–4 and the day from 6 on. The Gregorian
            // yyyy-MM-dd string gives the short year at 2–3, the month at 5–6 and the day from 8
            // on.
            if (!AppSettings.gregorianDate) {
                PersianCalendar calendar = new PersianCalendar();
                DateFormatter dateFormatter = new DateFormatter();
                currentDate = dateFormatter.format(calendar);
                yearText.setText(currentDate.substring(0, 2));
                monthText.setText(currentDate.substring(3, 5));
                startIndex = 6;
            } else {
                currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                yearText.setText(currentDate.substring(2, 4));
                monthText.setText(currentDate.substring(5, 7));
                startIndex = 8;
            }
            dayText.setText(currentDate.substring(startIndex));

            // A new entry always starts with a random statement; its id goes out with the create
            // request.
            statement = AppUtils.getRandomItem(this);
            statementView.setText(statement.name);

        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the picture starts the permission chain, which ends in the gallery picker once
        // access is held.
        if (view.getId() == R.id.imgPlanner) {
            ensureStorageAccess();
        } else if (view.getId() == R.id.btnAdd) {
            try {
                // Each section becomes a JSON array of its non-empty texts in row order, and blank
                // rows are dropped. Two rows where only the second has text give a one-element
                // array, and a section with only blank rows gives "[]".
                JSONArray dailyThanks = new JSONArray();

                for (int i = 0; i < thanksViews.size(); i++) {
                    View item = thanksViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    // requireNonNull throws if getText returns null; the catch at the end of this
                    // branch then ends the click with nothing sent.
                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        dailyThanks.put(input);
                }

                String thanksInput = dailyThanks.toString();

                JSONArray todayPlans = new JSONArray();
                for (int i = 0; i < todayPlanViews.size(); i++) {
                    View item = todayPlanViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        todayPlans.put(input);
                }

                String todayPlanInput = todayPlans.toString();
                JSONArray affirmativeSentences = new JSONArray();

                for (int i = 0; i < affirmativeViews.size(); i++) {
                    View item = affirmativeViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        affirmativeSentences.put(input);
                }

                String affirmativeSentenceInput = affirmativeSentences.toString();

                JSONArray dailyExpenses = new JSONArray();

                for (int i = 0; i < dailyExpenseViews.size(); i++) {
                    View item = dailyExpenseViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        dailyExpenses.put(input);
                }

                String dailyExpensesInput = dailyExpenses.toString();

                JSONArray goodThings = new JSONArray();

                for (int i = 0; i < goodThingViews.size(); i++) {
                    View item = goodThingViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        goodThings.put(input);
                }

                String goodThingsInput = goodThings.toString();

                JSONArray workTomorrow = new JSONArray();

                for (int i = 0; i < workTomorrowViews.size(); i++) {
                    View item = workTomorrowViews.get(i);
                    IranSansEditTextNormal editText = item.findViewById(R.id.edInput);

                    String input = Objects.requireNonNull(editText.getText()).toString();

                    if (input.length() > 0)
                        workTomorrow.put(input);
                }

                String workTomorrowInput = workTomorrow.toString();

                String encodedImage = "";
                String warning = null;

                // The checks run in order. All six arrays being empty takes priority over a
                // missing picture, and a missing picture blocks only create mode. Otherwise the
                // bitmap is encoded through AppUtils, or an empty string is used when editing
                // without a new picture.
                if (dailyExpenses.length() == 0
                        && dailyThanks.length() == 0
                        && todayPlans.length() == 0
                        && affirmativeSentences.length() == 0
                        && goodThings.length() == 0
                        && workTomorrow.length() == 0)
                    warning = getString(R.string.planner_inputs_empty);
                else if (selectedBitmap == null && !editMode) {
                    warning = getString(R.string.please_select_image);
                } else {
                    encodedImage = selectedBitmap == null ? "" : AppUtils.encodeBitmapToBase64(selectedBitmap, this);
                }

                // Any warning is shown as a toast and no request is made; otherwise editMode
                // decides between updating the selected planner and creating a new one.
                if (warning != null) {
                    AppUtils.showInfoToast(this, warning);
                } else {
                    if (editMode) {
                        updatePlanner(thanksInput, todayPlanInput, affirmativeSentenceInput, dailyExpensesInput,
                                goodThingsInput, workTomorrowInput, encodedImage);
                    } else {
                        createPlanner(thanksInput, todayPlanInput, affirmativeSentenceInput, dailyExpensesInput,
                                goodThingsInput, workTomorrowInput, encodedImage);
                    }
                }

            } catch (Exception e) {
            }
        } else {
            // The remaining clicks come from row buttons. The six first-row tags add a row to
            // their section; any other tag belongs to a remove button made by an add method and
            // falls to the default case.
            String tag = view.getTag().toString();
            switch (tag) {
                case "dt1":
                    addThanks();
                    break;

                case "tp1":
                    addTodayPlan();
                    break;

                case "as1":
                    addAffirmativeSentence();
                    break;

                case "de1":
                    addDailyExpense();
                    break;

                case "gt1":
                    addGoodThing();
                    break;

                case "wt1":
                    addWorkTomorrow();
                    break;

                default:
                    // Remove button of an added row: drop the row from its layout and from its list
                    ViewGroup inputLayout = (ViewGroup) view.getParent().getParent();
                    View item = (View) view.getParent();
                    inputLayout.removeView(item);
                    int index = 0;
                    ArrayList<View> views;
                    // The removed row is searched for by its own tag in all six lists. Added-row
                    // tags begin with a generated view id, so at most one list holds a match and
                    // the other loops find nothing. First rows, all tagged "1", never reach this
                    // search because their buttons take the add cases.
                    for (int i = 0; i < thanksViews.size(); i++) {
                        if (thanksViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = thanksViews;
                            views.remove(index);
                            break;
                        }
                    }
                    for (int i = 0; i < todayPlanViews.size(); i++) {
                        if (todayPlanViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = todayPlanViews;
                            views.remove(index);
                            break;
                        }
                    }
                    for (int i = 0; i < affirmativeViews.size(); i++) {
                        if (affirmativeViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = affirmativeViews;
                            views.remove(index);
                            break;
                        }
                    }
                    for (int i = 0; i < dailyExpenseViews.size(); i++) {
                        if (dailyExpenseViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = dailyExpenseViews;
                            views.remove(index);
                            break;
                        }
                    }

                    for (int i = 0; i < goodThingViews.size(); i++) {
                        if (goodThingViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = goodThingViews;
                            views.remove(index);
                            break;
                        }
                    }
                    for (int i = 0; i < workTomorrowViews.size(); i++) {
                        if (workTomorrowViews.get(i).getTag().equals(((ViewGroup) view.getParent()).getTag())) {
                            index = i;
                            views = workTomorrowViews;
                            views.remove(index);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Appends a removable row to the thanks section, adding it to thanksViews and to
     * thanksInputLayout in the same order. It is called by the "dt1" button and by the edit-mode
     * fill in onCreate.
     */
    public final void addThanks() {
        View thankView = LayoutInflater.from(this).inflate(R.layout.layout_input_thanks, thanksInputLayout, false);
        // A new view id comes first and the suffix after, so no two rows share a tag, even after
        // a removal. The suffix keeps row tags of different sections apart,
        // and the removal search in onClick finds rows by this tag.
        thankView.setTag(View.generateViewId() + "dailyThanks");
        ImageView removeButton = thankView.findViewById(R.id.btnAddRemove);
        // This is string concatenation, not addition: with one row already listed the tag becomes
        // "dt11", and with two rows "dt21". The tag never equals "dt1", because the list always
        // still holds the first row, so onClick sends this button to removal.
        removeButton.setTag("dt" + thanksViews.size() + 1);
        removeButton.setOnClickListener(this);
        // The row layout is the same one the first row uses, so the button is restyled here with
        // the remove icon and background.
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        thanksViews.add(thankView);
        thanksInputLayout.addView(thankView);
    }

    /**
     * Same steps as addThanks for the today-plan section, using the "todayPlan" row-tag suffix and
     * the "tp" button prefix.
     */
    public final void addTodayPlan() {
        View todayPlanView = LayoutInflater.from(this).inflate(R.layout.layout_input_today_plan, todayPlanInputLayout, false);
        todayPlanView.setTag(View.generateViewId() + "todayPlan");
        ImageView removeButton = todayPlanView.findViewById(R.id.btnAddRemove);
        removeButton.setTag("tp" + todayPlanViews.size() + 1);
        removeButton.setOnClickListener(this);
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        todayPlanViews.add(todayPlanView);
        todayPlanInputLayout.addView(todayPlanView);
    }
    
    /**
     * Same steps as addThanks for the work-tomorrow section, using the "workTomorrow" row-tag
     * suffix and the "wt" button prefix.
     */
    public final void addWorkTomorrow() {
        View workTomorrowView = LayoutInflater.from(this).inflate(R.layout.layout_input_work_tomorrow, workTomorrowInputLayout, false);
        workTomorrowView.setTag(View.generateViewId() + "workTomorrow");
        ImageView removeButton = workTomorrowView.findViewById(R.id.btnAddRemove);
        removeButton.setTag("wt" + workTomorrowViews.size() + 1);
        removeButton.setOnClickListener(this);
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        workTomorrowViews.add(workTomorrowView);
        workTomorrowInputLayout.addView(workTomorrowView);
    }

    /**
     * Same steps as addThanks for the affirmation section, using the "affirmativeSentence" row-tag
     * suffix and the "as" button prefix.
     */
    public final void addAffirmativeSentence() {
        View affirmativeSentenceView = LayoutInflater.from(this).inflate(R.layout.layout_input_affirmative_sentence, affirmativeInputLayout, false);
        affirmativeSentenceView.setTag(View.generateViewId() + "affirmativeSentence");
        ImageView removeButton = affirmativeSentenceView.findViewById(R.id.btnAddRemove);
        removeButton.setTag("as" + affirmativeViews.size() + 1);
        removeButton.setOnClickListener(this);
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        affirmativeViews.add(affirmativeSentenceView);
        affirmativeInputLayout.addView(affirmativeSentenceView);
    }

    /**
     * Same steps as addThanks for the daily-expense section, using the "dailyExpenses" row-tag
     * suffix and the "de" button prefix.
     */
    public final void addDailyExpense() {
        View dailyExpenseView = LayoutInflater.from(this).inflate(R.layout.layout_input_daily_expenses, dailyExpensesInputLayout, false);
        dailyExpenseView.setTag(View.generateViewId() + "dailyExpenses");
        ImageView removeButton = dailyExpenseView.findViewById(R.id.btnAddRemove);
        removeButton.setTag("de" + dailyExpenseViews.size() + 1);
        removeButton.setOnClickListener(this);
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        dailyExpenseViews.add(dailyExpenseView);
        dailyExpensesInputLayout.addView(dailyExpenseView);
    }

    /**
     * Same steps as addThanks for the good-things section, using the "goodThings" row-tag suffix
     * and the "gt" button prefix.
     */
    public final void addGoodThing() {
        View goodThingView = LayoutInflater.from(this).inflate(R.layout.layout_input_good_things, goodThingsInputLayout, false);
        goodThingView.setTag(View.generateViewId() + "goodThings");
        ImageView removeButton = goodThingView.findViewById(R.id.btnAddRemove);
        removeButton.setTag("gt" + goodThingViews.size() + 1);
        removeButton.setOnClickListener(this);
        removeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_remove_white));
        removeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.remove_button_background));
        goodThingViews.add(goodThingView);
        goodThingsInputLayout.addView(goodThingView);
    }

    /**
     * Sends a new planner made of the six JSON array strings, the encoded picture, the statement
     * id and the stored API key. A loading dialog that the user cannot cancel stays up until one
     * of the asynchronous callbacks dismisses it.
     */
    public final void createPlanner(String thanksInput, String todayPlanInput, String affirmativeSentenceInput, String dailyExpensesInput, String goodThingsInput, String workTomorrowInput, String encodedImage) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");

        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        // This is the preferences file named after the package with a "_preferences" suffix,
        // opened in mode 0 (private). A missing api_key sends an empty string.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", 0);

        Call<String> data = service.createPlanner(thanksInput, todayPlanInput,
                affirmativeSentenceInput, dailyExpensesInput, goodThingsInput, workTomorrowInput,
                encodedImage, String.valueOf(statement.id), preferences.getString("api_key", ""));

        // On Android, Retrofit runs enqueue callbacks on the main thread, so toasts and finish()
        // are called directly. Both paths dismiss the dialog first.
        data.enqueue(new Callback<>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                dialog.dismiss();
                AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.error_network_failure));
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                dialog.dismiss();
                // Only a successful HTTP status with a non-null body counts as saved. A 403 shows
                // the server's error body through showResponseMessage, and any other outcome shows
                // a generic network error and leaves the screen open so the user can try again.
                if (response.raw().isSuccessful() && response.body() != null) {
                    AppSettings.plannersChanged = true;
                    AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.planner_added));
                    savePlannerResponse(AddPlannerActivity.this, response.body());
                    finish();
                } else if (response.raw().code() == 403) {
                    AppUtils.showResponseMessage(AddPlannerActivity.this, response.errorBody());
                } else {
                    AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.error_network_failure));
                }
            }
        });
    }

    /**
     * Same flow as createPlanner, but it targets a path built from the selected planner's slug and
     * passes "PATCH" as the last argument to submitDailyJournal. AppSettings.selectedPlanner must
     * still be set when this runs.
     */
    public final void updatePlanner(String thanksInput, String todayPlanInput, String affirmativeSentenceInput, String dailyExpensesInput, String goodThingsInput, String workTomorrowInput, String encodedImage) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");

        // For a slug "abc" the path is "api/v1/article/abc".
        String slug = "api/v1/article/" + AppSettings.selectedPlanner.getSlug();
        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", 0);

        Call<String> data = service.submitDailyJournal(slug, thanksInput, todayPlanInput, affirmativeSentenceInput,
                dailyExpensesInput, goodThingsInput, workTomorrowInput, encodedImage, String.valueOf(statement.id),
                preferences.getString("api_key", ""), "PATCH");

        data.enqueue(new Callback<>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                dialog.dismiss();
                AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.error_network_failure));
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                dialog.dismiss();
                if (response.raw().isSuccessful() && response.body() != null) {
                    AppSettings.plannersChanged = true;
                    AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.planner_edited));
                    savePlannerResponse(AddPlannerActivity.this, response.body());
                    finish();
                } else if (response.raw().code() == 403) {
                    AppUtils.showResponseMessage(AddPlannerActivity.this, response.errorBody());
                } else {
                    AppUtils.showInfoToast(AddPlannerActivity.this, getString(R.string.error_network_failure));
                }
            }
        });
    }

    /**
     * On API 30 (R) and above, access means the app is the external storage manager; below that it
     * means READ_EXTERNAL_STORAGE is granted. With access, the crop folder is made if missing and
     * the gallery opens. Without it, the user is sent to settings or asked at runtime, and the
     * result handlers call this method again.
     */
    public final void ensureStorageAccess() {
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Environment.isExternalStorageManager()
                : ContextCompat.checkSelfPermission(AddPlannerActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            // The folder must exist before createImageUri points uCrop's output into it; it sits
            // under the app's own external DCIM files directory.
            File folder = new File(new ContextWrapper(this).getExternalFilesDir(Environment.DIRECTORY_DCIM).toString(), "Quiet Studio");
            if (!folder.exists()) {
                folder.mkdir();
            }
            openGallery();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Tries the per-app all-files access screen first. If launching it throws, the
                // code falls back to the general all-files access screen, whose result also goes
                // to manageStorageLauncher.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The "package:<name>" URI selects this app on that settings screen.
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    manageStorageLauncher.launch(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    manageStorageLauncher.launch(intent);
                }
            } else {
                // Request code 1001 brings the answer back to onRequestPermissionsResult, which
                // runs this method again when permission is granted.
                ActivityCompat.requestPermissions(AddPlannerActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            }
        }
    }

    /**
     * The output goes to a fresh file. uCrop.start(this) reports back through onActivityResult
     * with UCrop.REQUEST_CROP, not through an ActivityResultLauncher, which is why that legacy
     * callback is overridden.
     */
    private void startUCropActivity(Uri imageUri) {
        Uri destinationUri = createImageUri();
        UCrop uCrop = UCrop.of(imageUri, destinationUri);

        uCrop.start(this);
    }

    /**
     * The file name comes from the current time's text form, which has one-second resolution, so
     * crops made at least a second apart get distinct files in the folder that ensureStorageAccess
     * creates.
     */
    public final Uri createImageUri() {
        File folder = new File(new ContextWrapper(this).getExternalFilesDir(Environment.DIRECTORY_DCIM).toString(), "Quiet Studio");
        String currentDate = Calendar.getInstance().getTime().toString();
        return Uri.fromFile(new File(folder, "edited - " + currentDate + ".jpg"));
    }

    /**
     * READ_EXTERNAL_STORAGE is checked here even after the all-files path. When it is missing, the
     * request uses code 1002, and a grant for that code comes back into this method. The chooser's
     * result arrives at galleryLauncher, which starts the crop.
     */
    public final void openGallery() {
        if (ContextCompat.checkSelfPermission(AddPlannerActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryLauncher.launch(Intent.createChooser(galleryIntent, getString(R.string.select_pic)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    // Back from the all-files access settings: continue only if access was granted
    public static void onStorageManagerResult(AddPlannerActivity activity) {
        // If access is still missing, nothing happens, and the user has to tap the picture again
        // to retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            activity.ensureStorageAccess();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1001 comes from ensureStorageAccess and 1002 from openGallery. Each retries its own
        // caller only when the first result is a grant; a denial or an empty result array does
        // nothing.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ensureStorageAccess();
        }
        if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only uCrop's request code is handled. A cancelled crop, null data or a bitmap load that
        // throws leaves selectedBitmap and the preview as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    if (data != null) {
                        // The decoded bitmap becomes selectedBitmap, which the save button
                        // encodes. Hiding the placeholder shows the cropped picture instead.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), UCrop.getOutput(data));
                        selectedBitmap = bitmap;
                        plannerImage.setImageBitmap(bitmap);
                        defaultImageLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // The shared selection is cleared only when the screen is really closing. On a
        // configuration change the activity is rebuilt and edit mode still reads the selection in
        // onCreate.
        if (isFinishing()) AppSettings.selectedPlanner = null;
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops all saved view and fragment state. A rebuilt
        // screen therefore starts with only onCreate's rows, and typed text and the cropped
        // preview are not restored.
        outState.clear();
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        // Any toolbar menu item closes the screen without saving.
        finish();
    }

    /**
     * Expects a JSON object holding data.planner and stores that planner's JSON text in
     * OfflineDatabase under its slug. Any parse or storage exception is ignored, so the calling
     * callback still goes on to finish the screen.
     */
    public static void savePlannerResponse(AddPlannerActivity activity, String response) {
        try {
            JSONObject data = new JSONObject(response);
            JSONObject article = data.getJSONObject("data").getJSONObject("planner");
            String slug = article.getString("slug");
            String articleString = article.toString();
            OfflineDatabase database = new OfflineDatabase(activity);
            database.saveArticle(slug, articleString);
        } catch (Exception ignored) {
        }
    }

}
