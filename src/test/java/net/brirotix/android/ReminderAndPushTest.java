/*
 * Tests the app's local reminders and push notifications under Robolectric. Each test reads what
 * was posted from the shadow NotificationManager, and reads what a tap would start from each
 * notification's content PendingIntent. setUp starts a fresh process, signs in with a token and
 * marks the main tour shown, so every test begins signed in with nothing posted. Reminders are
 * driven two ways: by handing AlarmReceiver a reminder id directly, or by firing the alarms the
 * shadow AlarmManager holds. Pushes go to a newly created NotificationService as RemoteMessage
 * data maps.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.SettingActivity;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.gcm.NotificationService;
import net.brirotix.android.receiver.AlarmReceiver;
import net.brirotix.numberpicker.NumberPicker;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndPushTest {

    @Before
    public void setUp() {
        startProcess();
        // Every push URL assertion below expects this exact token appended as api_token, so
        // changing it means changing those expected strings.
        signedIn("demo-token-1");
        store("main_tour_shown", true);
    }

    /**
     * Returns every notification posted so far in the process, so counts in the tests are
     * cumulative across calls, not per call.
     */
    private static List<Notification> notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Compares the EXTRA_TITLE extra through String.valueOf, so a notification with no title
     * becomes the text "null" and is skipped rather than throwing. The first match in posting
     * order wins, and the test fails if none matches.
     */
    private static Notification titled(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /**
     * Unwraps the Intent saved inside the notification's contentIntent, which is what tapping the
     * notification would start.
     */
    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Delivers a reminder straight to a new AlarmReceiver with the given Reminder_ID, bypassing
     * AlarmManager. Ids 0 to 2 pair with the switches in eachReminderPostsWhenItsSwitchIsOn.
     */
    private static void remind(int id) {
        new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class).putExtra("Reminder_ID", id));
    }

    @Test
    public void eachReminderPostsWhenItsSwitchIsOn() {
        // The index in this array is the reminder id. Each id is first tried with its switch off,
        // which must leave the count at id, then with it on, which must raise it to id + 1. For id
        // 2: two notifications from earlier rounds, still two after the off call, three after the
        // on call.
        String[] switches = {"meditation_notification", "planner_morning_notification", "planner_evening_notification"};
        for (int id = 0; id < 3; id++) {
            store(switches[id], false);
            remind(id);
            assertEquals(id, notifications().size());
            store(switches[id], true);
            remind(id);
            assertEquals(id + 1, notifications().size());
        }
        // The notification posted for reminder 0 must carry model daily_meditation in its tap
        // intent.
        assertEquals("daily_meditation", tapOf(titled("وقت مدیتیشن")).getStringExtra("model"));
    }

    @Test
    public void aRemindersTapOpensHomeWithItsPopup() {
        // A HomeActivity is already open before the tap, so the test can check that the tap's
        // launch gives a separate instance.
        HomeActivity open = launch(HomeActivity.class);
        remind(1);
        Intent tap = tapOf(titled("پلنر روزانه"));
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the tap intent must make HomeActivity show that reminder's popup, and its
        // continue button must switch to the planner fragment.
        HomeActivity home = launch(HomeActivity.class, tap);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("پلنر روزانه", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        click(popup.findViewById(R.id.btnContinue));
        assertTrue(home.activeFragment == home.plannerFragment);
        assertTrue(open != home);
    }

    /**
     * Fires every alarm the app scheduled through its pending intent, as the system would.
     */
    private static List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> fireAlarms() {
        org.robolectric.shadows.ShadowAlarmManager alarmManager = shadowOf(context().getSystemService(AlarmManager.class));
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            alarmManager.fireAlarm(alarm);
        }
        // Idling the main looper runs the broadcasts the fired pending intents delivered, so
        // notifications exist before the caller counts them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return alarms;
    }

    @Test
    public void aReminderSetInSettingsFiresAndBootRearmsTheStoredTimes() {
        SettingActivity settings = launch(SettingActivity.class);
        // Opening the meditation time row shows the picker. Confirming 6:30 must schedule exactly
        // one alarm, which posts the meditation reminder when fired.
        click(settings.findViewById(R.id.layoutTimeMeditation));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npHour)).setValue(6);
        ((NumberPicker) picker.findViewById(R.id.npMinute)).setValue(30);
        click(picker.findViewById(R.id.btnConfirm));
        assertEquals(1, fireAlarms().size());
        assertEquals("daily_meditation", tapOf(titled("وقت مدیتیشن")).getStringExtra("model"));

        // The morning and evening times are stored directly; a BOOT_COMPLETED broadcast addressed
        // to the app's package must then rearm all three stored times.
        store("planner_morning_notification_time", "07:45");
        store("planner_evening_notification_time", "22:10");
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context().getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = fireAlarms();
        // Three alarms: 06:30 from the picker plus the two stored times. Each must repeat daily
        // and lie in the future, so a time already passed today has to be set for a later day.
        assertEquals(3, alarms.size());
        String times = "";
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Formats each trigger in the default time zone as HH:mm plus a space; the contains
            // checks below ignore the order of the alarms.
            times += String.format("%02d:%02d ", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        }
        assertTrue(times.contains("06:30") && times.contains("07:45") && times.contains("22:10"));
        // Four in all: one from the first fire plus one for each of the three rearmed alarms.
        assertEquals(4, notifications().size());
    }

    /**
     * Arguments alternate key and value, so an odd count reads past the end and throws. A new
     * NotificationService is created for every message, and onMessageReceived is called directly.
     */
    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@push").setData(data).build());
    }

    @Test
    public void eachPushModelPostsAndItsTapOpensItsScreen() {
        // Six messages must give six notifications. Motivational and challenge taps carry an
        // article URL built from the slug, meditation taps open ViewMeditationActivity with the
        // slug, and both the other model and a message with no model keep their url with the api
        // token appended.
        push("model", "motivational", "title", "تازه", "body", "متن", "slug", "motivational-2");
        push("model", "challenge", "title", "چالش", "body", "متن", "slug", "challenge-3");
        push("model", "meditation", "title", "مدیتیشن", "body", "متن", "slug", "meditation-1");
        push("model", "meditation", "title", "مدیتیشن دوم", "body", "متن", "slug", "meditation-2");
        push("model", "other", "title", "خبر", "body", "متن", "url", "https://www.brirotix.net/news");
        push("title", "اطلاعیه", "body", "متن", "url", "https://www.brirotix.net/notice");
        assertEquals("https://www.brirotix.net/api/v1/article/motivational-2?api_token=demo-token-1", tapOf(titled("تازه")).getStringExtra("url"));
        assertEquals("https://www.brirotix.net/api/v1/article/challenge-3?api_token=demo-token-1", tapOf(titled("چالش")).getStringExtra("url"));
        assertEquals(ViewMeditationActivity.class.getName(), tapOf(titled("مدیتیشن")).getComponent().getClassName());
        assertEquals("meditation-1", tapOf(titled("مدیتیشن")).getStringExtra("slug"));
        assertEquals("https://www.brirotix.net/news?api_token=demo-token-1", tapOf(titled("خبر")).getStringExtra("url"));
        assertEquals("متن", titled("خبر").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://www.brirotix.net/notice?api_token=demo-token-1", tapOf(titled("اطلاعیه")).getStringExtra("url"));
        assertEquals(6, notifications().size());
    }

    @Test
    public void aDisabledKindPostsNothing() {
        // With the challenge and app switches off, challenge and other pushes post nothing, while
        // a meditation push still posts.
        store("challenge_notification", false);
        store("app_notification", false);
        push("model", "challenge", "title", "چالش", "slug", "challenge-3");
        push("model", "other", "title", "خبر", "url", "https://www.brirotix.net/news");
        assertEquals(0, notifications().size());
        push("model", "meditation", "title", "مدیتیشن", "slug", "meditation-1");
        assertEquals(1, notifications().size());
    }

    @Test
    public void aNewTokenIsStoredAndSentWhenLoggedIn() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{}"));
            // Points the API base URL property at the mock server before the service is created,
            // so the token refresh request lands there.
            System.setProperty("api.base.url", server.url("/").toString());
            NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
            service.onNewToken("push-token-1");
            assertEquals("push-token-1", preferences().getString("fcm_token", ""));
            // Waits up to five seconds for the refresh call, whose form body holds the new push
            // token followed by the session api token.
            RecordedRequest sent = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals("/api/v1/token/refresh", sent.getPath());
            assertEquals("fcm_token=push-token-1&api_token=demo-token-1", sent.getBody().readUtf8());

            // Once logged out, the new token is still saved, but nothing is sent; the one-second
            // wait returning null shows no request arrived.
            store("login", false);
            service.onNewToken("push-token-2");
            assertEquals("push-token-2", preferences().getString("fcm_token", ""));
            assertEquals(null, server.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS));
        }
    }
}
