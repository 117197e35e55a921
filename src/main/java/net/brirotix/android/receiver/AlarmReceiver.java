/*
 * Posts the daily local reminders and schedules or cancels the alarms that trigger them.
 * scheduleRepeatingAlarm registers a daily RTC_WAKEUP broadcast back to this receiver that carries
 * a Reminder_ID, and it enables BootReceiver so the alarms are set again after a reboot.
 * cancelAlarm removes the alarm for one request code and disables BootReceiver. When an alarm
 * fires, onReceive reads Reminder_ID: 0 shows the meditation reminder, and 1 or 2 show the planner
 * reminder, each gated by its own preference. Both reminders create their channel if it is missing
 * and open the home screen with model, title and slug extras.
 */
package net.brirotix.android.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Objects;

import app.core.AppUtils;

import net.brirotix.android.R;
import net.brirotix.android.activities.HomeActivity;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * alarmManager and pendingIntent are overwritten by cancelAlarm and scheduleRepeatingAlarm and
     * hold only the latest call's values.
     */
    public AlarmManager alarmManager;
    /**
     * context is set at the start of onReceive and read by showPlannerNotification. That method
     * must therefore run only after onReceive on the same instance, or context is null.
     */
    public Context context;
    public PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // A broadcast without extras throws here. Only intents built by scheduleRepeatingAlarm
        // carry the Reminder_ID bundle.
        Objects.requireNonNull(bundle);
        // A missing Reminder_ID gives -1, which matches no case, so nothing is posted.
        final int reminderId = bundle.getInt("Reminder_ID", -1);
        switch (reminderId){
            case 0:
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
                preferences.edit().apply();
                // break leaves the switch without posting. A disabled reminder is skipped while
                // its alarm keeps repeating every day.
                if (!preferences.getBoolean("meditation_notification",true)) break;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null && mNotificationManager.getNotificationChannel("MeditationAlarmChannel") == null) {
                        String name = context.getString(R.string.meditation);
                        String description = context.getString(R.string.channel_meditation_description);
                        NotificationChannel channel = new NotificationChannel("MeditationAlarmChannel", name,
                                NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setDescription(description);
                        channel.enableLights(true);
                        channel.enableVibration(true);
                        channel.setSound(AppUtils.getNotifySoundUri(context), AppUtils.createSoundAttributes());
                        mNotificationManager.createNotificationChannel(channel);
                    }
                }
                Intent clickIntent;
                // With no live HomeActivity instance, the package's launch intent starts the app
                // normally. Otherwise HomeActivity is started with NEW_TASK and CLEAR_TASK, which
                // replaces the existing task.
                if (HomeActivity.homeInstance == null){
                    clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                }
                else {
                    clickIntent = new Intent(context, HomeActivity.class);
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // model names the reminder kind, and slug carries the message string itself rather
                // than an identifier.
                clickIntent.putExtra("model", "daily_meditation");
                clickIntent.putExtra("title", context.getString(R.string.meditation_alarm_title));
                clickIntent.putExtra("slug", context.getString(R.string.meditation_alarm_message));
                // The request code 1001 is fixed, so every meditation reminder's tap maps to one
                // and the same pending intent. The planner uses 1002.
                PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 1001, clickIntent,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                        "MeditationAlarmChannel");
                builder.setContentTitle(context.getString(R.string.meditation_alarm_title));
                builder.setContentText(context.getString(R.string.meditation_alarm_message));
                builder.setSmallIcon(R.mipmap.ic_launcher);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
                bigText.bigText(context.getString(R.string.meditation_alarm_message));
                builder.setStyle(bigText);
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                builder.setLargeIcon(largeIconBitmap);
                builder.setAutoCancel(true);
                builder.setVibrate(new long[]{300,  300,  300,  300, 300});
                builder.setLights(Color.GREEN, 1000, 2000);
                builder.setSound(AppUtils.getNotifySoundUri(context));
                builder.setContentIntent(pendingIntent1);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(AppUtils.randomId(), builder.build());
                }
                break;
            // Cases 1 and 2 both call showPlannerNotification and differ only in which preference
            // gates them. The text shown is chosen by the current hour, not by the case.
            case 1:
                preferences = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("planner_morning_notification",true)) break;
                showPlannerNotification();
                break;
            case 2:
                preferences = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("planner_evening_notification",true)) break;
                showPlannerNotification();
                break;
        }
    }

    /**
     * Builds and posts the planner reminder on PlannerAlarmChannel using the context field set by
     * onReceive.
     */
    public void showPlannerNotification(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel("PlannerAlarmChannel") == null) {
                String name = context.getString(R.string.planner);
                String description = context.getString(R.string.channel_planner_description);
                NotificationChannel channel = new NotificationChannel("PlannerAlarmChannel", name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(AppUtils.getNotifySoundUri(context), AppUtils.createSoundAttributes());
                mNotificationManager.createNotificationChannel(channel);
            }
        }
        Intent clickIntent;
        if (HomeActivity.homeInstance == null){
            clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        else {
            clickIntent = new Intent(context, HomeActivity.class);
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        clickIntent.putExtra("model", "daily_planner");
        clickIntent.putExtra("title", context.getString(R.string.planner_alarm_title));
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 14 count as morning. An alarm at 08:00 (hour 8) gets the morning message, and
        // one at 21:00 (hour 21) gets the evening message.
        boolean morning  = hourOfDay < 15;
        String message;
        if (morning)  clickIntent.putExtra("slug", message = context.getString(R.string.planner_alarm_morning_message));
        else clickIntent.putExtra("slug", message = context.getString(R.string.planner_alarm_evening_message));
        // Because the request code 1002 is fixed and FLAG_UPDATE_CURRENT is set, a new planner
        // reminder's extras replace those of an earlier one still in the shade.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 1002, clickIntent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT);
        // The same hour test runs again to pick the text shown in the notification.
        hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        morning  = hourOfDay < 15;
        if (morning)  message = context.getString(R.string.planner_alarm_morning_message);
        else  message = context.getString(R.string.planner_alarm_evening_message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "PlannerAlarmChannel");
        builder.setContentTitle(context.getString(R.string.planner_alarm_title));
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.bigText(message);
        builder.setStyle(bigText);
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIconBitmap);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{300,  300,  300,  300, 300});
        builder.setLights(Color.GREEN, 1000, 2000);
        builder.setSound(AppUtils.getNotifySoundUri(context));
        builder.setContentIntent(pendingIntent1);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(AppUtils.randomId(), builder.build());
        }
    }

    /**
     * The alarm is found by rebuilding a matching PendingIntent. Matching uses the target
     * component and request code, not extras, so this intent without Reminder_ID still finds the
     * alarm scheduled with it. Disabling BootReceiver covers all reminders, so after cancelling
     * any one, no reminder is restored at boot until scheduleRepeatingAlarm runs again.
     */
    public void cancelAlarm(Context context, int reminder_id) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent  = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? new Intent(context, AlarmReceiver.class): new Intent(context, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, reminder_id, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * reminder_id serves both as the extra read by onReceive and as the request code, so ids 0, 1
     * and 2 each own one alarm. Scheduling the same id again replaces its earlier alarm. If
     * selectedCal is already past, the alarm fires at once; BootReceiver moves past times to the
     * next day first.
     */
    public void scheduleRepeatingAlarm(Context context, Calendar selectedCal, int reminder_id) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent  = new Intent(context, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Reminder_ID", reminder_id);
        myIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(context, reminder_id, myIntent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT);
        // INTERVAL_DAY repeats every 24 hours. From API 19 on, setRepeating is inexact, so the
        // system may shift delivery.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, selectedCal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
