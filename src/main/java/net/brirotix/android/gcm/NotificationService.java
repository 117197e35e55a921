/*
 * Receives Firebase Cloud Messaging data messages, turns each into a local notification, and
 * reports new messaging tokens to the server. onMessageReceived first makes sure four notification
 * channels exist on Android O and later. It then reads model, title, body, url and slug from the
 * message data, picks the target activity and channel by model, and posts the notification unless
 * the matching on/off preference is false. isApiUrl decides whether the message url gets the
 * stored api_key attached. onNewToken stores the token under fcm_token and, when the login flag is
 * set, sends it with the api_key through ApiService.
 */
package net.brirotix.android.gcm;

import callback.IgnoreResultListener;

import com.google.firebase.messaging.RemoteMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.prefs.PreferenceHelper;

import app.core.AppUtils;
import app.core.ApiFactory;

import api.ApiService;

import net.brirotix.android.R;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.activities.WebBrowserActivity;

import java.util.Map;

import androidx.core.app.NotificationCompat;

public class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // Notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null && notificationManager.getNotificationChannel("ApplicationNotifications") == null) {
                String name = getString(R.string.application);
                String description = getString(R.string.channel_application_description);
                NotificationChannel channel = new NotificationChannel("ApplicationNotifications", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound( AppUtils.getNotifySoundUri(getBaseContext()),  AppUtils.createSoundAttributes());
                notificationManager.createNotificationChannel(channel);
            }
            NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager2 != null && notificationManager2.getNotificationChannel("ChallengeNotifications") == null) {
                String name = getString(R.string.challenge);
                String description = getString(R.string.channel_challenge_description);
                NotificationChannel channel = new NotificationChannel("ChallengeNotifications", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound( AppUtils.getNotifySoundUri(getBaseContext()),  AppUtils.createSoundAttributes());
                notificationManager2.createNotificationChannel(channel);
            }
            NotificationManager notificationManager3 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager3 != null && notificationManager3.getNotificationChannel("MotivationalNotifications") == null) {
                String name = getString(R.string.motivational);
                String description = getString(R.string.channel_motivational_description);
                NotificationChannel channel = new NotificationChannel("MotivationalNotifications", name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound( AppUtils.getNotifySoundUri(getBaseContext()),  AppUtils.createSoundAttributes());
                notificationManager3.createNotificationChannel(channel);
            }
            NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel("MeditationAlarmChannel") == null){
                String name = getString(R.string.meditation);
                String description = getString(R.string.channel_meditation_description);
                NotificationChannel channel = new NotificationChannel("MeditationAlarmChannel", name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound( AppUtils.getNotifySoundUri(getBaseContext()),  AppUtils.createSoundAttributes());
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        // model falls back to an empty string because a switch on a null String throws a
        // NullPointerException. title, body, url and slug may stay null.
        String model = data.getOrDefault("model","");
        String title = data.getOrDefault("title", null);
        String body = data.getOrDefault("body", null);
        String url = data.getOrDefault("url", null);
        SharedPreferences preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
        preferences.edit().apply();
        // The API token is appended only to URLs that pass isApiUrl, so a url on any other host is
        // passed on without it. For example, ".../page" becomes ".../page?api_token=" followed by
        // the stored "api_key"; a url that has a query already gets "&api_token=".
        if (isApiUrl(url)) {
            url+= (url.contains("?") ? "&" : "?") + "api_token="+preferences.getString("api_key","");
        }
        String slug = data.getOrDefault("slug", null);

        Intent intent;
        String channel_id;
        SharedPreferences apiPreferences;
        // Each branch returns early, posting nothing, when its switch preference is false. The
        // switches default to true, so a user who never opened the settings still gets
        // notifications. The motivational branch and the default branch share the app_notification
        // switch.
        switch (model){
            case "motivational":
                preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("app_notification",true)) return;
                intent = new Intent(this,WebBrowserActivity.class);
                intent.putExtra("title", title);
                apiPreferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                apiPreferences.edit().apply();
                // Both article branches ignore the message url and build the address from slug
                // with the stored token. String concatenation turns a null slug into the text
                // "null" in the path.
                intent.putExtra("url","https://www.brirotix.net/api/v1/article/"+slug+"?api_token="+
                        apiPreferences.getString("api_key",""));
                channel_id = "MotivationalNotifications";
                break;
            case "challenge":
                preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("challenge_notification",true)) return;
                intent = new Intent(this,WebBrowserActivity.class);
                intent.putExtra("title", title);
                apiPreferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                apiPreferences.edit().apply();
                intent.putExtra("url","https://www.brirotix.net/api/v1/article/"+slug+"?api_token="+
                        apiPreferences.getString("api_key",""));
                channel_id = "ChallengeNotifications";
                break;
            case "meditation":
                preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("meditation_notification",true)) return;
                // Meditation messages open the meditation screen with the slug only; no title or
                // url extra is passed.
                intent = new Intent(this,ViewMeditationActivity.class);
                intent.putExtra("slug",slug);
                channel_id = "MeditationAlarmChannel";
                break;
            default:
                preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
                preferences.edit().apply();
                if (!preferences.getBoolean("app_notification",true)) return;
                intent = new Intent(this,WebBrowserActivity.class);
                intent.putExtra("title", title);
                // Any other model, including the empty fallback, opens the message's own url. That
                // url already carries the token when isApiUrl accepted it, and a null url is
                // passed on unchanged.
                intent.putExtra("url", url);
                channel_id = "ApplicationNotifications";
                break;
        }
        // Each message's pending intent takes its notification's id as request code, so an older
        // notification keeps its own extras
        int notificationId = AppUtils.randomId();
        // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_UPDATE_CURRENT
        // replaces the extras when a matching pending intent with the same request code already
        // exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                 ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT);
        // On O and later the channel id must name an existing channel or the notification is not
        // shown, which is why the channels are ensured first. The vibrate, lights and sound calls
        // below only take effect on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel_id);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
        bigText.bigText(body);
        builder.setStyle(bigText);
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIconBitmap);
        builder.setAutoCancel(true);
        // The pattern's values are milliseconds, starting with a delay: wait 300, vibrate 300,
        // pause 300, vibrate 300, pause 300.
        builder.setVibrate(new long[]{300,  300,  300,  300, 300});
        // The LED is on for 1000 ms, then off for 2000 ms, repeating.
        builder.setLights(Color.GREEN, 1000, 2000);
        builder.setSound(AppUtils.getNotifySoundUri(getBaseContext()));
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Returns true only for an https url whose host is exactly the article API host, in any letter
     * case. Null returns false. For example, the same address over http, or with the www label
     * dropped, also returns false and so gets no token.
     */
    public static boolean isApiUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.brirotix.net".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Called when the messaging token changes. The token is written first because the server call
     * below reads it back from the same file. The server is told only when login is true. enqueue
     * runs the call asynchronously, so this method returns before the server answers.
     */
    @Override public void onNewToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE).edit();
        editor.apply();
        editor.putString("fcm_token", token);
        editor.apply();
        editor.commit();
        SharedPreferences preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
        preferences.edit().apply();
        if (preferences.getBoolean("login",false)){
            ApiService apiService = ApiFactory.createRetrofit().create(ApiService.class);
            // This reads back the value stored just above, so it matches token once the edit is in
            // place.
            String fcmToken = PreferenceHelper.getString(getSharedPreferences(getPackageName()+"_preferences",
                    MODE_PRIVATE),"fcm_token","");
            preferences = getSharedPreferences(getPackageName()+"_preferences",Context.MODE_PRIVATE);
            preferences.edit().apply();
            apiService.refreshToken(fcmToken,
                    preferences.getString("api_key","")
            ).enqueue(new IgnoreResultListener());
        }
    }

}
