/*
 * Confirm button of the reminder time dialog on the settings screen. On click it formats the two
 * pickers into a time and updates the shown text. It then saves the time to the default
 * preferences under the key for timeType, asks BootReceiver to schedule that reminder and closes
 * the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Locale;

import net.brirotix.android.activities.SettingActivity;
import net.brirotix.android.receiver.BootReceiver;
import net.brirotix.android.ui.IranSansTextViewNormal;
import net.brirotix.numberpicker.NumberPicker;

/**
 * Confirms a reminder time: shows and stores it as "HH:mm" under the key of its type (0
 * meditation, 1 planner morning, 2 planner evening) and schedules that reminder for it.
 */
public final class TimePickConfirmListener implements View.OnClickListener {
    /**
     * Indexed by timeType, so the order must match types 0, 1 and 2. A timeType outside 0 to 2
     * throws ArrayIndexOutOfBoundsException after the text is set but before anything is stored or
     * scheduled.
     */
    public static final String[] TIME_KEYS = {"meditation_notification_time",
            "planner_morning_notification_time", "planner_evening_notification_time"};

    public final SettingActivity activity;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final IranSansTextViewNormal timeText;
    public final Dialog dialog;
    public final int timeType;

    public TimePickConfirmListener(SettingActivity activity, NumberPicker hourPicker, NumberPicker minutePicker,
                                   IranSansTextViewNormal timeText, Dialog dialog, int timeType) {
        this.activity = activity;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.timeText = timeText;
        this.dialog = dialog;
        this.timeType = timeType;
    }

    @Override
    public final void onClick(View v) {
        // Locale.US keeps ASCII digits whatever the device locale, and %02d pads each part: hour 7
        // and minute 5 give "07:05".
        String time = String.format(Locale.US, "%02d:%02d", hourPicker.getValue(), minutePicker.getValue());
        timeText.setText(time);
        // apply writes in the background; this is the same default preferences file that
        // BiometricRedirectTask reads.
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(TIME_KEYS[timeType], time).apply();
        // The raw picker values are passed, not the formatted string, together with timeType to
        // say which reminder is meant.
        new BootReceiver().scheduleReminder(activity, hourPicker.getValue(), minutePicker.getValue(), timeType);
        dialog.dismiss();
    }
}
