/*
 * Shows the profile kept in the app's preferences and lets the user edit name, email and birthday,
 * while the mobile number is only displayed and is left out of the update request. onCreate fills
 * the fields once from that preferences file, and onClick either saves or opens the date picker.
 * Saving shows a non-cancellable loading dialog and enqueues an asynchronous update whose
 * ProfileUpdateCallback receives this screen and the birthday text that was sent. The picker's
 * confirm listener receives the three pickers and the dialog.
 */
package net.brirotix.android.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.sinarostami.toolbar.Toolbar;

import api.ApiService;
import app.core.ApiFactory;
import app.core.SessionActivity;
import app.listeners.ProfileDateConfirmListener;
import app.listeners.ProfileUpdateCallback;
import calendar.PersianCalendar;
import dialogs.LoadingDialog;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;
import net.brirotix.android.ui.IranSansTextViewNormal;
import net.brirotix.numberpicker.NumberPicker;

/**
 * The stored profile: name, mobile, email and the birthday in the Persian calendar; saving sends
 * them to the server.
 */
public class ProfileActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public IranSansEditTextNormal nameInput, emailInput;
    public IranSansTextViewNormal birthdayInput;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        // The file named package name plus _preferences is the one Android's default shared
        // preferences use, so values written there elsewhere show up here; onClick reads the API
        // key from the same file.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        nameInput = findViewById(R.id.edName);
        emailInput = findViewById(R.id.edEmail);
        birthdayInput = findViewById(R.id.txtBirthday);
        // A missing key leaves the field empty.
        nameInput.setText(preferences.getString("name", ""));
        emailInput.setText(preferences.getString("email", ""));
        birthdayInput.setText(preferences.getString("birthday", ""));
        ((IranSansTextViewNormal) findViewById(R.id.txtMobile)).setText(preferences.getString("mobile", ""));
        birthdayInput.setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the birthday field and the save button register this listener, so any click other
        // than save comes from the birthday field.
        if (v.getId() == R.id.btnSave) {
            loadingDialog.show(getSupportFragmentManager(), "");
            String birthday = birthdayInput.getText().toString();
            // The birthday text is read once and handed to both the request and the callback, so
            // the callback gets exactly the value sent even if the field changes meanwhile; a
            // missing api_key sends an empty string.
            ApiFactory.createRetrofit().create(ApiService.class).updateUserInfo(nameInput.getText().toString(),
                    emailInput.getText().toString(), birthday, "PATCH",
                    getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getString("api_key", ""))
                    .enqueue(new ProfileUpdateCallback(this, birthday));
            // Without this return, a save click would also fall through and open the date picker.
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_select_date);
        NumberPicker year = dialog.findViewById(R.id.npYear);
        NumberPicker month = dialog.findViewById(R.id.npMonth);
        NumberPicker day = dialog.findViewById(R.id.npDay);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf");
        year.setTypeface(typeface);
        month.setTypeface(typeface);
        day.setTypeface(typeface);
        // Years run from 1300 up to the year of a newly created PersianCalendar.
        year.setMinValue(1300);
        year.setMaxValue(new PersianCalendar().year);
        String birthday = birthdayInput.getText().toString();
        // A stored birthday is "yyyy/mm/dd"; none starts the pickers at 1370/01/01.
        String[] parts = (birthday.length() == 10 ? birthday : "1370/01/01").split("/");
        year.setValue(Integer.parseInt(parts[0]));
        month.setValue(Integer.parseInt(parts[1]));
        day.setValue(Integer.parseInt(parts[2]));
        // Per the profile test, confirming writes the date back zero-padded, for example month 5
        // as 05, so the stored text has the 10 characters checked above.
        dialog.findViewById(R.id.btnConfirm).setOnClickListener(new ProfileDateConfirmListener(this, year, month, day, dialog));
        dialog.show();
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Any toolbar item closes the screen.
        finish();
    }
}
