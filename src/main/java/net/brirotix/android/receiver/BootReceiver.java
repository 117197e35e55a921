/*
 * Restores the three daily reminder alarms after the device boots. On BOOT_COMPLETED it reads each
 * stored HH:mm time, defaulting to 08:00, 08:00 and 21:00, and passes hour and minute with
 * reminder ids 0, 1 and 2 to scheduleReminder. scheduleReminder moves a passed time to tomorrow,
 * then cancels and reschedules through AlarmReceiver.
 */
package net.brirotix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.PreferenceHelper;

import java.util.Calendar;
import java.util.Objects;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            String meditaionTime = (PreferenceHelper.getString(context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE),"meditation_notification_time","08:00"));
            // The stored value must be digits around a colon. Text without a colon or with
            // non-digits makes the index or parseInt throw.
            scheduleReminder(context,Integer.parseInt(meditaionTime.split(":")[0]), Integer.parseInt(meditaionTime.split(":")[1]), 0);
            String plannerMTime = (PreferenceHelper.getString(context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE),"planner_morning_notification_time","08:00"));
            scheduleReminder(context,Integer.parseInt(plannerMTime.split(":")[0]), Integer.parseInt(plannerMTime.split(":")[1]), 1);
            String plannerETime = (PreferenceHelper.getString(context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE),"planner_evening_notification_time","21:00"));
            scheduleReminder(context,Integer.parseInt(plannerETime.split(":")[0]), Integer.parseInt(plannerETime.split(":")[1]), 2);
        }
    }

    public void scheduleReminder(Context context, int hourOfDay, int minute, int reminder) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarSelected.set(Calendar.MINUTE, minute);
        calendarSelected.set(Calendar.SECOND, 0);
        calendarSelected.set(Calendar.MILLISECOND, 0);

        // For example, at 09:30 a saved 08:00 is already past, so the first alarm is set for 08:00
        // tomorrow; at 07:00 it fires today.
        if (calendar.after(calendarSelected))
            calendarSelected.add(Calendar.DAY_OF_MONTH, 1);
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        // Cancel must come before schedule because cancelAlarm disables BootReceiver and
        // scheduleRepeatingAlarm enables it again. The reverse order would leave it disabled.
        alarmReceiver.cancelAlarm(context, reminder);
        alarmReceiver.scheduleRepeatingAlarm(context, calendarSelected, reminder);
    }
}
