/*
 * Drives the screens reached from the drawer as a signed-in user. It covers inbox paging and
 * message links, help pages, profile editing with a Persian birthday, Persian-to-Gregorian
 * conversion, settings switches, image quality and reminder times, the call, invite and contact
 * links, and feedback validation. Each test launches a screen and acts through clicks, typing and
 * dialog pickers. It then asserts on views, stored preferences, toasts or the next started intent.
 * Server answers arrive asynchronously, so checks that depend on them poll with waitUntil.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.InboxScrollListener;
import app.util.DateConverter;
import net.brirotix.android.activities.AboutActivity;
import net.brirotix.android.activities.ConsultActivity;
import net.brirotix.android.activities.HelpActivity;
import net.brirotix.android.activities.InboxActivity;
import net.brirotix.android.activities.ProfileActivity;
import net.brirotix.android.activities.ReferralActivity;
import net.brirotix.android.activities.SendSuggestionActivity;
import net.brirotix.android.activities.SettingActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.numberpicker.NumberPicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends SignedInTest {

    /**
     * Scrolling first matters because RecyclerView only creates holders for laid-out positions;
     * waitUntil covers the layout pass before the holder is read.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theInboxPagesAndOpensAMessage() {
        InboxActivity inbox = launch(InboxActivity.class);
        // The first page holds 10 messages.
        waitUntil(() -> inbox.items.size() == 10);
        inbox.recyclerView.scrollToPosition(9);
        // Waits until the list cannot scroll down any more, so the last row is on screen when the
        // listener checks for the end.
        waitUntil(() -> !inbox.recyclerView.canScrollVertically(1));
        // A fling that settles at the end asks for the next page once.
        InboxScrollListener listener = new InboxScrollListener(inbox);
        listener.onScrollStateChanged(inbox.recyclerView, RecyclerView.SCROLL_STATE_SETTLING);
        listener.onScrollStateChanged(inbox.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        // The second page adds 2 rows for 12 in all, and afterwards endReached is set and
        // currentPage is 2.
        waitUntil(() -> inbox.items.size() == 12);
        assertTrue(inbox.endReached);
        assertEquals(2, inbox.currentPage);
        // A message row opens the page screen with the message title and a URL that carries the
        // session token as api_token.
        click(row(inbox.recyclerView, 0));
        Intent page = nextStarted(inbox);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("پیام 1", page.getStringExtra("title"));
        assertEquals("https://www.brirotix.net/message/1?api_token=demo-token-1", page.getStringExtra("url"));
        // A message that links to another site opens it without the session's token.
        click(row(inbox.recyclerView, 1));
        assertEquals("https://www.example.org/news/2", nextStarted(inbox).getStringExtra("url"));
    }

    @Test
    public void helpListsItsPagesAndOpensOne() {
        HelpActivity help = launch(HelpActivity.class);
        waitUntil(() -> help.recyclerView.getAdapter() != null);
        // The help list has three pages; row 1's intent carries its title and a URL containing the
        // help-vision-board slug.
        assertEquals(3, help.recyclerView.getAdapter().getItemCount());
        click(row(help.recyclerView, 1));
        Intent page = nextStarted(help);
        assertEquals("راهنمای ویژن برد", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("help-vision-board"));
    }

    @Test
    public void theProfileSavesAPersianBirthday() throws Exception {
        // Stored before launch, because onCreate reads these fields only once.
        store("mobile", "09120000001");
        store("email", "sara@example.com");
        ProfileActivity profile = launch(ProfileActivity.class);
        assertEquals("09120000001", ((TextView) profile.findViewById(R.id.txtMobile)).getText().toString());
        // Clicking the birthday opens the picker dialog, and ShadowDialog returns the newest
        // dialog.
        click(profile.birthdayInput);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npYear)).setValue(1370);
        ((NumberPicker) picker.findViewById(R.id.npMonth)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.npDay)).setValue(12);
        click(picker.findViewById(R.id.btnConfirm));
        // Confirm writes yyyy/mm/dd zero-padded, month 5 as 05 and day 12 as 12, which gives the
        // 10 characters ProfileActivity checks before reusing the value in the picker.
        assertEquals("1370/05/12", profile.birthdayInput.getText().toString());
        type(profile.nameInput, "سارا رضایی نیا");
        click(profile.findViewById(R.id.btnSave));
        // The update runs asynchronously, so the success toast is the sign that the callback has
        // finished.
        waitUntil(() -> profile.getString(R.string.profile_updated).equals(lastToast()));
        // Saving also stores the Gregorian form of the picked Persian date under gre_birthday, in
        // the same slash format; the next test checks that conversion.
        assertEquals("1991/08/03", preferences().getString("gre_birthday", ""));
        assertEquals("سارا رضایی نیا", preferences().getString("name", ""));
    }

    @Test
    public void persianDatesConvertToGregorian() {
        DateConverter converter = new DateConverter();
        // toGregorian returns year, month and day as an array; the cases cover a mid-year day, the
        // first day of a year, and day 30 of the last month, which only a leap year has.
        assertEquals("[1991, 8, 3]", java.util.Arrays.toString(converter.toGregorian(1370, 5, 12)));
        assertEquals("[2024, 3, 20]", java.util.Arrays.toString(converter.toGregorian(1403, 1, 1)));
        assertEquals("[2025, 3, 20]", java.util.Arrays.toString(converter.toGregorian(1403, 12, 30)));
    }

    @Test
    public void settingsStoreSwitchesQualityAndReminderTimes() {
        SettingActivity settings = launch(SettingActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.switchChallengeNotification)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.switchGregorianDate)).setChecked(true);
        assertFalse(preferences().getBoolean("challenge_notification", true));
        assertTrue(preferences().getBoolean("gregorian_date", false));
        assertTrue(config.AppSettings.gregorianDate);

        // The default quality shows as 70%.
        assertEquals("70%", settings.qualityText.getText().toString());
        settings.qualitySeekBar.setProgress(0);
        // The change listener is called directly with fromUser true; progress 0 stores and shows
        // 40, so the bar's zero stands for 40.
        settings.onProgressChanged(settings.qualitySeekBar, 0, true);
        assertEquals(40, preferences().getInt("quality", 0));
        assertEquals("40%", settings.qualityText.getText().toString());

        click(settings.findViewById(R.id.layoutTimePlannerEvening));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The evening picker opens at hour 21.
        assertEquals(21, ((NumberPicker) picker.findViewById(R.id.npHour)).getValue());
        ((NumberPicker) picker.findViewById(R.id.npHour)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.npMinute)).setValue(5);
        click(picker.findViewById(R.id.btnConfirm));
        // Hour 7 and minute 5 come out zero-padded, both on screen and in the stored preference.
        assertEquals("07:05", settings.plannerEveningTimeText.getText().toString());
        assertEquals("07:05", preferences().getString("planner_evening_notification_time", ""));
        AlarmManager alarms = context().getSystemService(AlarmManager.class);
        // Confirming a time also schedules an alarm that repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);

        SwitchCompat biometric = settings.findViewById(R.id.switchBiometricAuthentication);
        biometric.setChecked(true);
        assertTrue(preferences().getBoolean("biometric_enabled", false));
        // Unchecking first makes the following setChecked(true) a real change, so the listener
        // runs again, now with biometrics unavailable.
        biometric.setChecked(false);
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                context().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        biometric.setChecked(true);
        // On a device that cannot authenticate, the switch flips back, false is stored and the
        // not-supported toast shows.
        assertFalse(biometric.isChecked());
        assertFalse(preferences().getBoolean("biometric_enabled", true));
        assertEquals(settings.getString(R.string.biometric_authentication_not_supported), lastToast());
    }

    @Test
    public void consultInviteAndAboutOpenTheirLinks() {
        ConsultActivity consult = launch(ConsultActivity.class);
        click(consult.findViewById(R.id.btnCall));
        // The call button starts an intent with a tel: URI.
        assertEquals("tel:02100000001", nextStarted(consult).getDataString());

        // Stored before launch, since onCreate reads the code only once.
        store("user_promotion_code", "BR0001");
        ReferralActivity referral = launch(ReferralActivity.class);
        assertEquals("BR0001", ((TextView) referral.findViewById(R.id.txtPromotionCode)).getText().toString());
        click(referral.findViewById(R.id.btnShare));
        // The share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent share = nextStarted(referral).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("BR0001"));

        AboutActivity about = launch(AboutActivity.class);
        click(about.findViewById(R.id.btnContactWays));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each contact button must open exactly the link held in its string resource.
        Object[][] buttons = {{R.id.btnTelegram, R.string.telegram_link}, {R.id.btnInstagram, R.string.instagram_link},
                {R.id.btnWebsite, R.string.website_link}, {R.id.btnWhatsapp, R.string.whatsapp_link}};
        for (Object[] button : buttons) {
            click(sheet.findViewById((Integer) button[0]));
            assertEquals(about.getString((Integer) button[1]), nextStarted(about).getDataString());
        }
        // The two call buttons dial different numbers.
        click(sheet.findViewById(R.id.btnCall1));
        assertEquals("tel:02100000001", nextStarted(about).getDataString());
        click(sheet.findViewById(R.id.btnCall2));
        assertEquals("tel:02100000002", nextStarted(about).getDataString());
    }

    @Test
    public void feedbackNeedsTenCharactersAndShowsTheServersAnswer() {
        SendSuggestionActivity suggestion = launch(SendSuggestionActivity.class);
        // A description under ten characters is refused with a toast.
        type(suggestion.findViewById(R.id.edDescription), "کوتاه");
        click(suggestion.findViewById(R.id.btnSend));
        assertEquals(suggestion.getString(R.string.please_enter_feedback_text), lastToast());

        // With a rejected session key, the server's message shows as a toast and the screen stays
        // open.
        store("api_key", "expired-session");
        type(suggestion.findViewById(R.id.edDescription), "پیشنهاد من بخش تازه است");
        click(suggestion.findViewById(R.id.btnSend));
        waitUntil(() -> "لطفا دوباره وارد شوید".equals(lastToast()));
        assertFalse(suggestion.isFinishing());

        // The text typed above stays in the field, so this send differs only in the key; success
        // shows its toast and finishes the screen.
        store("api_key", "demo-token-1");
        click(suggestion.findViewById(R.id.btnSend));
        waitUntil(suggestion::isFinishing);
        assertEquals(suggestion.getString(R.string.send_feedback_successful), lastToast());
    }
}
