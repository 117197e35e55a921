/*
 * Exercises AppUtils helpers in a freshly started process for each test. It covers the rules for
 * resuming background music, digit and number formatting, md5, JPEG encoding by quality and slogan
 * lookup by index. Music starts are observed through the application's queue of started services.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

import android.app.Activity;
import android.graphics.Bitmap;

import models.PickerItem;
import net.brirotix.android.activities.AboutActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsRulesTest {

    @org.junit.Before
    public void setUp() {
        startProcess();
    }

    /**
     * getNextStartedService takes the entry off the queue, so each call reports only starts made
     * since the previous check.
     */
    private static boolean musicStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null;
    }

    @Test
    public void backgroundMusicResumesOnlyWhenEnabledInFrontAndNothingElsePlays() {
        // With default settings, the foreground flag set and no page screen, music starts.
        SessionActivity.inForeground = true;
        AppUtils.resumeBackgroundMusic(context());
        assertTrue(musicStarted());

        SessionActivity.inForeground = false;
        AppUtils.resumeBackgroundMusic(context());
        assertTrue(!musicStarted());

        SessionActivity.inForeground = true;
        // Any non-null page instance blocks the start; it is reset before the assertion so it
        // cannot leak into other tests whatever the outcome.
        WebBrowserActivity.instance = new WebBrowserActivity();
        AppUtils.resumeBackgroundMusic(context());
        WebBrowserActivity.instance = null;
        assertTrue(!musicStarted());

        // The foreground flag is still true here, so only the disabled back_music setting explains
        // the missing start.
        store("back_music", false);
        AppUtils.resumeBackgroundMusic(context());
        assertTrue(!musicStarted());
    }

    @Test
    public void numbersAndDigits() {
        // Persian digits map to ASCII digits and other characters pass through unchanged.
        assertEquals("123abc", AppUtils.toEnglishDigits("۱۲۳abc"));
        // Digits are grouped in threes with commas, a minus sign stays in front, and values below
        // 1,000 get no separator.
        assertEquals("1,234,567", AppUtils.formatNumber(1234567));
        assertEquals("-1,234", AppUtils.formatNumber(-1234));
        assertEquals("999", AppUtils.formatNumber(999));
        // The output is 32 lowercase hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
    }

    @Test
    public void encodedImagesFollowTheQualitySetting() {
        Activity activity = launch(AboutActivity.class);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Two colored diagonals give JPEG detail to discard, so a lower quality setting must
        // produce a shorter string.
        for (int i = 0; i < 64; i++) {
            bitmap.setPixel(i, i, 0xFF00FF00 + i * 3);
            bitmap.setPixel(63 - i, i, 0xFFFF0000 + i * 1000);
        }
        // The quality preference is read on each encode, so changing it between the two calls
        // changes the output.
        store("quality", 10);
        String low = AppUtils.encodeBitmapToBase64(bitmap, activity);
        store("quality", 100);
        String high = AppUtils.encodeBitmapToBase64(bitmap, activity);
        assertTrue(low.startsWith("data:image/jpeg;base64,"));
        assertTrue(low.length() < high.length());
    }

    @Test
    public void slogansComeFromTextJsonByIndex() {
        PickerItem item = AppUtils.getItem(context(), 3);
        assertEquals(3, item.id);
        assertEquals("آرامش در درون من است (مدیتیشن)", item.name);
        assertEquals("خدایا شکرت برای امروز", AppUtils.getItem(context(), 0).name);

        // Indexes out of range, whether high or negative, return an item with id 0 and an empty
        // name instead of throwing.
        PickerItem missing = AppUtils.getItem(context(), 99);
        assertEquals(0, missing.id);
        assertEquals("", missing.name);
        assertEquals("", AppUtils.getItem(context(), -1).name);

        PickerItem random = AppUtils.getRandomItem(context());
        // A random pick must agree with a lookup by its own id.
        assertEquals(AppUtils.getItem(context(), random.id).name, random.name);
    }
}
