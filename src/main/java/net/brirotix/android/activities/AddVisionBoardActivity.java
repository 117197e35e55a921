/*
 * Lets the user create a vision board entry or edit an existing one: a title, a description, a
 * date shown as two-digit year, month and day, and an optional cropped picture. In edit mode the
 * screen is filled from intent extras written by startEdit; otherwise the date fields show today's
 * date. Picking a picture runs through storage permission checks, a system chooser, a crop step
 * and finally onActivityResult, which stores the bitmap in selectedBitmap. Submitting validates
 * the two text fields, shows a blocking loading dialog and sends either a create call or an update
 * call with the stored API key.
 */
package net.brirotix.android.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Environment.DIRECTORY_DCIM;

import calendar.PersianCalendar;
import dates.DateFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sinarostami.toolbar.Toolbar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import com.squareup.picasso.Picasso;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.OfflineDatabase;
import app.core.SessionActivity;

import app.listeners.AddVisionBoardCallback;
import app.listeners.VisionBoardAddCallback;

import api.ApiService;

import dialogs.LoadingDialog;

import config.AppSettings;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;
import net.brirotix.android.ui.IranSansTextViewMedium;
import net.brirotix.android.ui.IranSansTextViewNormal;

import org.json.JSONObject;

public class AddVisionBoardActivity extends SessionActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public static final int defaultCode = 0;

    public ImageView imageView;
    /**
     * Read from the "editMode" extra in onCreate, which makes a plain launch without extras open
     * the create form; on submit it picks the create call or the update call.
     */
    public boolean editMode = false;
    /**
     * Null until a crop finishes and its output loads; while null, submit sends an empty string in
     * place of the Base64 image.
     */
    public Bitmap selectedBitmap;
    public LinearLayout defImageLayout;

    public IranSansEditTextNormal titleEdit, descriptionEdit;
    public IranSansTextViewNormal yearText, monthText, dayText;
    /**
     * Set only in edit mode, from the "slug" extra; the update call appends it to the article
     * path.
     */
    public String slug;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_vision_board);

        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);

        imageView = findViewById(R.id.imgVisionBoard);
        imageView.setOnClickListener(this);

        findViewById(R.id.btnAdd).setOnClickListener(this);

        // setClipToOutline exists only from API 21, so older devices skip clipping the image and
        // its container to their outlines.
        if (Build.VERSION.SDK_INT >= 21) {
            ((RelativeLayout) findViewById(R.id.imgContainer))
                    .setClipToOutline(true);
            imageView.setClipToOutline(true);
        }

        defImageLayout = findViewById(R.id.defImageLayout);

        titleEdit = findViewById(R.id.edTitle);
        descriptionEdit = findViewById(R.id.edDescription);

        yearText = findViewById(R.id.txtYear);
        monthText = findViewById(R.id.txtMonth);
        dayText = findViewById(R.id.txtDay);

        editMode = getIntent().getBooleanExtra("editMode", false);

        // Edit mode fills every field from the extras startEdit writes and hides the placeholder
        // layout, since the picture comes from the given URL.
        if (editMode) {

            IranSansTextViewMedium toolbarTitle = findViewById(R.id.toolbarTitle);

            toolbarTitle.setText(getString(R.string.edit_vision_board));

            slug = getIntent().getStringExtra("slug");
            defImageLayout.setVisibility(View.GONE);

            Picasso.get()
                    .load(getIntent().getStringExtra("imgUrl")).into(imageView, null);
            titleEdit.setText(getIntent().getStringExtra("title"));
            descriptionEdit.setText(getIntent().getStringExtra("description"));

            // The date is split on '-' into three parts, year first; for a yyyy-MM-dd value the
            // year drops its first two characters to give a two-digit year. A missing date throws
            // at requireNonNull, and fewer than three parts throws on the index.
            String date = getIntent().getStringExtra("date");
            Objects.requireNonNull(date);
            String[] dateParts = date.split("-");

            dayText.setText(dateParts[2]);
            monthText.setText(dateParts[1]);
            yearText.setText(dateParts[0].substring(2));
        } else {
            String currentDate = "";

            // Both branches cut the formatted date at fixed positions, so each format must keep
            // those widths.
            if (!AppSettings.gregorianDate) {
                PersianCalendar persianCalendar = new PersianCalendar();
                DateFormatter persianDateFormat = new DateFormatter();
                currentDate = persianDateFormat.format(persianCalendar);

                // Characters 0-1 become the year, 3-4 the month and the rest the day, skipping
                // whatever sits at positions 2 and 5.
                yearText.setText(currentDate.substring(0, 2));
                monthText.setText(currentDate.substring(3, 5));
                dayText.setText(currentDate.substring(6));
            } else {
                SimpleDateFormat normalFormat =
                        new SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.getDefault());
                currentDate = normalFormat.format(new Date());

                // In yyyy-MM-dd, positions 2-3 are the last two year digits, 5-6 the month and 8
                // onward the day.
                yearText.setText(currentDate.substring(2, 4));
                monthText.setText(currentDate.substring(5, 7));
                dayText.setText(currentDate.substring(8));
            }
        }
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgVisionBoard:
                requestStoragePermission();
                break;
            case R.id.btnAdd:
                // Both branches check the title first, then the description, and show a toast for
                // the first empty one without sending anything.
                if (!editMode) {
                    if (Objects.requireNonNull(titleEdit.getText()).toString().length() == 0) {
                        AppUtils.showInfoToast(this,
                                getString(R.string.please_enter_vision_board_title));
                    } else if (Objects.requireNonNull(descriptionEdit.getText()).toString().length() == 0) {
                        AppUtils.showInfoToast(this,
                                getString(R.string.please_enter_vision_board_description));
                    } else {
                        // Back press and outside touch cannot close the dialog; it is handed to
                        // the callback together with the activity.
                        LoadingDialog loadingDialog = new LoadingDialog();
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(getSupportFragmentManager(), "");

                        String title = titleEdit.getText().toString();
                        String description = descriptionEdit.getText().toString();
                        String imageURI = selectedBitmap != null
                                ? AppUtils.encodeBitmapToBase64(selectedBitmap, this)
                                : "";

                        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);

                        // The key comes from the preference file named after the package plus
                        // "_preferences", opened in private mode; a missing key is sent as an
                        // empty string.
                        SharedPreferences sharedPreferences =
                                getSharedPreferences(getPackageName() + "_preferences", 0);
                        sharedPreferences.edit().apply();

                        // The request is asynchronous; the reply is handled by
                        // VisionBoardAddCallback on the activity passed to it.
                        service.createVisionBoard(title, description, imageURI,
                                sharedPreferences.getString("api_key", ""))
                                .enqueue(new VisionBoardAddCallback(AddVisionBoardActivity.this,
                                        loadingDialog));
                    }
                } else {
                    if (Objects.requireNonNull(titleEdit.getText()).toString().length() == 0) {
                        AppUtils.showInfoToast(this,
                                getString(R.string.please_enter_vision_board_title));
                    } else if (Objects.requireNonNull(descriptionEdit.getText()).toString().length() == 0) {
                        AppUtils.showInfoToast(this,
                                getString(R.string.please_enter_vision_board_description));
                    } else {

                        LoadingDialog loadingDialog = new LoadingDialog();
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(getSupportFragmentManager(), "");

                        String title = titleEdit.getText().toString();
                        String description = descriptionEdit.getText().toString();

                        String imageURI = selectedBitmap != null
                                ? AppUtils.encodeBitmapToBase64(selectedBitmap, this)
                                : "";


                        // The update targets the article path for this slug, with "PATCH" passed
                        // as a separate value next to the key and fields.
                        String url = "api/v1/article/" + slug;
                        String method = "PATCH";

                        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);

                        SharedPreferences sharedPreferences =
                                getSharedPreferences(getPackageName() + "_preferences", 0);
                        sharedPreferences.edit().apply();

                        service.updateArticle(url, sharedPreferences.getString("api_key", ""),
                                method,
                                title,
                                description,
                                imageURI)
                                .enqueue(new AddVisionBoardCallback(AddVisionBoardActivity.this,
                                        loadingDialog));

                    }
                }
                break;
        }
    }

    /**
     * Builds the file the crop step writes to: the current time's toString plus ".jpg", inside a
     * fixed subfolder of the app's external DCIM files directory. requestStoragePermission creates
     * that subfolder before the picker opens.
     */
    public final Uri createOutputUri() {

        String name = "edited - " + Calendar.getInstance().getTime().toString();

        ContextWrapper cw = new ContextWrapper(this);
        File directory = new File(cw.getExternalFilesDir(DIRECTORY_DCIM).toString(),
                "Quiet Studio");

        return Uri.fromFile(new File(directory, name + ".jpg"));
    }

    // Returns here from the all-files-access settings screen
    public final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onManageStorageGranted(AddVisionBoardActivity.this)
    );

    /**
     * The settings result itself is ignored and access is checked again, so on API 30 and later
     * with all-files access granted the flow resumes at requestStoragePermission; otherwise
     * nothing happens.
     */
    public static void onManageStorageGranted(AddVisionBoardActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager())
            activity.requestStoragePermission();
    }

    /**
     * On API 30 and later the test is all-files access; below it, the read-storage runtime
     * permission. With access it ensures the output subfolder exists and moves on to pickImage;
     * without it, API 30 and later open the settings screen through cropLauncher and older
     * versions request the permission under code 1001.
     */
    public final void requestStoragePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Environment.isExternalStorageManager()
                : ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ContextWrapper cw = new ContextWrapper(this);
            File directory = new File(cw.getExternalFilesDir(DIRECTORY_DCIM).toString(),
                    "Quiet Studio");
            if (!directory.exists()) {
                // Created here so the crop step has a folder for its output.
                directory.mkdir();
            }

            pickImage();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // The per-app settings screen, addressed with a package URI, is tried first; if
                // launching it throws, the general all-files-access screen opens instead.
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(
                        Uri.parse(
                                String.format(
                                        "package:%s",
                                        getApplicationContext().getPackageName())));
                cropLauncher.launch(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                cropLauncher.launch(intent);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Checks the read-storage permission again, separately from the all-files test, and requests
     * it under code 1002 when missing; with it, opens a chooser for any image type.
     */
    public final void pickImage() {
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            pickImageLauncher.launch(Intent.createChooser(intent, getString(R.string.select_pic)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, 1002);
        }
    }

    /**
     * Registered in a field initializer because AndroidX rejects registration once the lifecycle
     * has reached STARTED. Whenever the result carries an Intent, its URI goes to UCrop with the
     * file from createOutputUri, and the crop result returns through onActivityResult rather than
     * here.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (data != null) {
                    UCrop.of(data.getData(), createOutputUri())
                            .start(AddVisionBoardActivity.this);
                }
            }
    );

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1001 restarts the whole check in requestStoragePermission, while 1002 goes straight
        // to pickImage; a denial or an empty result array does nothing.
        if (requestCode == 1001
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
        if (requestCode == 1002
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    /**
     * Parses a reply shaped {"data":{"vision-board":{...}}} and stores the whole vision-board
     * object as a string in OfflineDatabase under its slug. Any parse error or missing key is
     * swallowed and nothing is saved.
     */
    public static void saveVisionBoardResponse(AddVisionBoardActivity activity,
                                               String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            JSONObject visionBoard = data.getJSONObject("vision-board");

            String slug = visionBoard.getString("slug");

            String visionBoardString = visionBoard.toString();

            OfflineDatabase offlineDatabase = new OfflineDatabase(activity);
            offlineDatabase.saveArticle(slug, visionBoardString);

        } catch (Exception ignored) {

        }
    }

    /**
     * The extra keys must match the ones onCreate reads; with editMode true, date must be non-null
     * and split into three parts on '-'.
     */
    public static void startEdit(Context context,
                                 boolean editMode,
                                 String slug,
                                 String imgUrl,
                                 String date,
                                 String title,
                                 String description) {
        Intent intent = new Intent(context, AddVisionBoardActivity.class);
        intent.putExtra("editMode", editMode);
        intent.putExtra("slug", slug);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("date", date);
        intent.putExtra("title", title);
        intent.putExtra("description", description);

        context.startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode,
                                       Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled; anything else, including a cancelled crop, leaves
        // selectedBitmap and the picture unchanged.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            try {
                // Loads the file UCrop wrote; if loading throws, the exception is dropped and any
                // earlier picture stays.
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        UCrop.getOutput(data));

                imageView.setImageBitmap(selectedBitmap);
                defImageLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    }
}
