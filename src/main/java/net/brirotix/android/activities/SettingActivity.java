/*
 * Shows and edits the app's settings, all kept in one private preferences file named after the
 * package plus "_preferences". onCreate binds the switches, time labels and image quality seek
 * bar, fills each one from its stored key or a default, and then makes the activity the listener
 * for every control. Switch changes are written back under the same keys, and a few also take
 * effect at once: background music starts or stops, the Gregorian flag is copied into AppSettings,
 * and biometric login is checked against the device. Seek bar progress 0 to 60 is stored as
 * quality 40 to 100. Tapping a time row opens an hour and minute picker dialog preset to the
 * stored time, and TimePickConfirmListener handles the confirmed choice.
 */
package net.brirotix.android.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import com.sinarostami.toolbar.Toolbar;

import app.prefs.PreferenceHelper;

import config.AppSettings;

import app.core.AppUtils;
import app.core.SessionActivity;
import app.listeners.TimePickConfirmListener;

import java.util.Objects;

import net.brirotix.android.R;
import net.brirotix.android.services.BackgroundMusicService;
import net.brirotix.android.ui.IranSansTextViewNormal;
import net.brirotix.numberpicker.NumberPicker;

/**
 * The activity is the single listener for the toolbar, the time rows, all switches and the seek
 * bar, so each callback works out its control from the view id or uses the fields bound in
 * onCreate.
 */
public class SettingActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener,
    View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

  public SwitchCompat biometricSwitch;
  public SwitchCompat gregorianDateSwitch;
  public SwitchCompat normalNotificationSwitch, challengeNotificationSwitch, meditationNotificationSwitch;
  public IranSansTextViewNormal qualityText , meditationTimeText , plannerMorningTimeText , plannerEveningTimeText;
  public SwitchCompat playMusicSwitch , plannerMorningSwitch , plannerEveningSwitch;
  public static final int DEFAULT_INDEX = 0;
  /**
   * Progress is an offset from 40 percent, so progress 0 means 40 percent and the maximum of 60
   * means 100 percent.
   */
  public AppCompatSeekBar qualitySeekBar;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acitivity_setting);
    biometricSwitch = findViewById(R.id.switchBiometricAuthentication);
    gregorianDateSwitch = findViewById(R.id.switchGregorianDate);
    normalNotificationSwitch = findViewById(R.id.switchNormalNotification);
    challengeNotificationSwitch = findViewById(R.id.switchChallengeNotification);
    playMusicSwitch = findViewById(R.id.switchPlayMusic);
    meditationNotificationSwitch = findViewById(R.id.switchMeditationNotification);
    plannerMorningSwitch = findViewById(R.id.switchPlannerMorningNotification);
    plannerEveningSwitch = findViewById(R.id.switchPlannerEveningNotification);
    meditationTimeText = findViewById(R.id.txtMeditationTime);
    plannerMorningTimeText = findViewById(R.id.txtPlannerTimeMorning);
    plannerEveningTimeText = findViewById(R.id.txtPlannerTimeEvening);
    qualityText = findViewById(R.id.txtQuality);
    qualitySeekBar = findViewById(R.id.seekBarImageQuality);
    qualitySeekBar.setOnSeekBarChangeListener(this);
    // The seek bar covers image quality from 40 to 100 percent.
    qualitySeekBar.setMax(60);

    // Mode 0 is MODE_PRIVATE. Each read below falls back to a default when its key is missing: the
    // notification and music switches default to on, and biometric login and Gregorian dates
    // default to off.
    SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    // The switches get their listeners only at the end of onCreate, so these setChecked calls do
    // not run onCheckedChanged and do not write the values back.
    biometricSwitch.setChecked(preferences.getBoolean("biometric_enabled", false));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    gregorianDateSwitch.setChecked(preferences.getBoolean("gregorian_date", false));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    normalNotificationSwitch.setChecked(preferences.getBoolean("app_notification", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    challengeNotificationSwitch.setChecked(preferences.getBoolean("challenge_notification", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    playMusicSwitch.setChecked(preferences.getBoolean("back_music", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    meditationNotificationSwitch.setChecked(preferences.getBoolean("meditation_notification", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    plannerMorningSwitch.setChecked(preferences.getBoolean("planner_morning_notification", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    plannerEveningSwitch.setChecked(preferences.getBoolean("planner_evening_notification", true));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    // Times are stored as text with the hour and the minute joined by a colon, and showTimePopup
    // later splits this same text, so stored values must keep that form.
    meditationTimeText.setText(preferences.getString("meditation_notification_time", "08:00"));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    plannerMorningTimeText.setText(preferences.getString("planner_morning_notification_time", "08:00"));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    plannerEveningTimeText.setText(preferences.getString("planner_evening_notification_time", "21:00"));
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    // The stored quality is a percent, and subtracting 40 turns it into progress: the default 70
    // gives progress 30. The seek bar listener is already attached, but onProgressChanged ignores
    // changes the user did not make, so this call stores nothing.
    qualitySeekBar.setProgress(preferences.getInt("quality", 70) - 40);
    preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
    preferences.edit().apply();
    // The label shows the stored percent as it is, so with no stored value it reads 70%.
    qualityText.setText(preferences.getInt("quality", 70) + "%");

    ((SwitchCompat) findViewById(R.id.switchBiometricAuthentication)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchGregorianDate)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchNormalNotification)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchChallengeNotification)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchPlayMusic)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchMeditationNotification)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchPlannerMorningNotification)).setOnCheckedChangeListener(this);
    ((SwitchCompat) findViewById(R.id.switchPlannerEveningNotification)).setOnCheckedChangeListener(this);
    ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
    // A tap on any of the three time rows goes to onClick, which chooses the label and timeType
    // for showTimePopup.
    findViewById(R.id.layoutTimeMeditation).setOnClickListener(this);
    findViewById(R.id.layoutTimePlannerMorning).setOnClickListener(this);
    findViewById(R.id.layoutTimePlannerEvening).setOnClickListener(this);
  }

  /**
   * Each case stores the switch's new state under the key onCreate reads it from, using the
   * matching field. That field is the same view as buttonView, so its state matches isChecked.
   * Controls not listed fall to default and are ignored.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.switchMeditationNotification: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("meditation_notification", meditationNotificationSwitch.isChecked());
        editor.apply();
        editor.commit();
        break;
      }
      case R.id.switchPlannerMorningNotification: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("planner_morning_notification", plannerMorningSwitch.isChecked());
        editor.apply();
        editor.commit();
        break;
      }
      case R.id.switchPlannerEveningNotification: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("planner_evening_notification", plannerEveningSwitch.isChecked());
        editor.apply();
        editor.commit();
        break;
      }
      case R.id.switchPlayMusic: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("back_music", playMusicSwitch.isChecked());
        editor.apply();
        editor.commit();
        // The music switch also acts at once: turning it on resumes music through AppUtils, and
        // turning it off stops BackgroundMusicService.
        if (playMusicSwitch.isChecked()) {
          AppUtils.resumeBackgroundMusic(SettingActivity.this);
        } else {
          stopService(new Intent(this, BackgroundMusicService.class));
        }
        break;
      }
      case R.id.switchChallengeNotification: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("challenge_notification", challengeNotificationSwitch.isChecked());
        editor.apply();
        editor.commit();
        break;
      }

      case R.id.switchNormalNotification: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("app_notification", normalNotificationSwitch.isChecked());
        editor.apply();
        editor.commit();
        break;
      }

      case R.id.switchGregorianDate: {
        final SharedPreferences.Editor editor =
            getSharedPreferences(getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean("gregorian_date", gregorianDateSwitch.isChecked());
        editor.apply();
        editor.commit();
        // The choice is also copied into the static AppSettings.gregorianDate, so code that reads
        // that field sees it without rereading preferences.
        AppSettings.gregorianDate = gregorianDateSwitch.isChecked();
        break;
      }
      case R.id.switchBiometricAuthentication:

        // Any result other than BIOMETRIC_SUCCESS counts as unavailable, for example a device with
        // no biometric hardware or with nothing enrolled.
        final boolean biometricUnavailable = BiometricManager.from(this).canAuthenticate()
            != BiometricManager.BIOMETRIC_SUCCESS;
        // When biometrics are unavailable, the switch is forced off, false is stored whatever the
        // user chose, and an error toast explains why. Otherwise the user's choice in isChecked is
        // stored.
        if (biometricUnavailable) {
          biometricSwitch.setChecked(false);

          final SharedPreferences.Editor editor =
              getSharedPreferences(getPackageName() + "_preferences", 0).edit();
          editor.apply();
          editor.putBoolean("biometric_enabled", false);
          editor.commit();
          editor.apply();
          AppUtils.showErrorToast(SettingActivity.this,
              getString(R.string.biometric_authentication_not_supported));
        } else {
          final SharedPreferences.Editor editor =
              getSharedPreferences(getPackageName() + "_preferences", 0).edit();
          editor.apply();
          editor.putBoolean("biometric_enabled", isChecked);
          editor.commit();
          editor.apply();
        }
        break;

      default:
        break;
    }

  }

  /**
   * Any toolbar menu item closes the screen. The item itself is not checked.
   */
  @Override
  public final void onMenuItemClick(MenuItem item) {
    finish();
  }

  /**
   * Only changes the user makes are handled, so the setProgress call in onCreate saves nothing.
   * Progress is read from qualitySeekBar and shifted by 40, so progress 25 is shown and stored as
   * 65, and the full range is 40 to 100.
   */
  @SuppressLint("SetTextI18n")
  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progresValue, final boolean fromUser) {
    if (fromUser) {
      final int selectedPercent = qualitySeekBar.getProgress() + 40;
      qualityText.setText(selectedPercent + "%");
      final SharedPreferences.Editor editor =
          getSharedPreferences(getPackageName() + "_preferences", 0).edit();
      editor.apply();
      editor.putInt("quality", selectedPercent);
      editor.commit();
      editor.apply();
    }
  }

  /**
   * Nothing happens when a drag starts or ends, because onProgressChanged saves each value as it
   * changes.
   */
  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
    ;
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
    ;
  }

  /**
   * Opens a time picker for one of three settings, chosen by timeType: 0 for meditation, 1 for
   * planner morning and 2 for planner evening. Saving the time and updating timeTextView are left
   * to TimePickConfirmListener, which receives the same timeType along with the pickers, the label
   * and the dialog.
   */
  public final void showTimePopup(final IranSansTextViewNormal timeTextView, final int timeType) {
    final Dialog dialog = new Dialog(this);
    final Window window = dialog.getWindow();
    // requireNonNull fails at once if the dialog has no window. The flag lets the device lock
    // while this window keeps the screen on.
    Objects.requireNonNull(window).addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    // A transparent window background leaves only what the popup layout draws itself.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setContentView(R.layout.popup_select_time);
    // Back or a tap outside the dialog closes it without saving, since only the confirm button
    // reaches TimePickConfirmListener.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    final NumberPicker npHour = dialog.findViewById(R.id.npHour);
    final NumberPicker npMinute = dialog.findViewById(R.id.npMinute);
    // Both pickers use the bundled sans_medium font from assets.
    npHour.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf"));
    npMinute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/sans_medium.ttf"));
    String selectedTime = "";
    // Each case reads the same key and default that onCreate shows in the matching label, so the
    // picker opens on the time the user already sees.
    switch (timeType) {
      case 1:
        selectedTime = PreferenceHelper.getString(
            getSharedPreferences(getPackageName() + "_preferences", 0),
            "planner_morning_notification_time", "08:00");
        break;
      case 2:
        selectedTime = PreferenceHelper.getString(
            getSharedPreferences(getPackageName() + "_preferences", 0),
            "planner_evening_notification_time", "21:00");
        break;
      case 0:
        selectedTime = PreferenceHelper.getString(
            getSharedPreferences(getPackageName() + "_preferences", 0),
            "meditation_notification_time", "08:00");
        break;
      default:
        break;
    }

    // The stored text is split at the colon, so "21:00" gives hour 21 and minute 0. timeType must
    // be 0, 1 or 2, as onClick passes; any other value leaves the text empty and parseInt throws.
    final int hour = Integer.parseInt(selectedTime.split(":")[0]);
    final int minute = Integer.parseInt(selectedTime.split(":")[1]);

    npHour.setValue(hour);
    npMinute.setValue(minute);

    final View btnConfirm = dialog.findViewById(R.id.btnConfirm);
    btnConfirm.setOnClickListener(new TimePickConfirmListener(this, npHour,
        npMinute, timeTextView, dialog, timeType));
    dialog.show();
  }

  /**
   * Sends each time row to showTimePopup with its label and timeType: 0 for meditation, 1 for
   * planner morning and 2 for planner evening. Any other view is ignored.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.layoutTimeMeditation:
        showTimePopup(meditationTimeText, 0);
        break;
      case R.id.layoutTimePlannerMorning:
        showTimePopup(plannerMorningTimeText, 1);
        break;
      case R.id.layoutTimePlannerEvening:
        showTimePopup(plannerEveningTimeText, 2);
        break;
      default:
        break;
    }
  }
}
