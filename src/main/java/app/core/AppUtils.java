/*
 * Static Android helpers that the app's screens call directly; nothing is instantiated and no
 * state is kept between calls. They cover several jobs: encoding pictures, building dialogs,
 * bottom sheets and custom toasts, starting and stopping the background music service, reading
 * picker entries from the bundled JSON asset, and formatting numbers and digits.
 * encodeBitmapToBase64 and resumeBackgroundMusic both read the SharedPreferences file named after
 * the package plus "_preferences". getRandomItem and getItem parse the text from readTextJson. The
 * three show*Toast helpers all build their toast through makeToast.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Objects;
import java.util.Random;

import app.listeners.DialogClickListener;
import app.listeners.PlannerOptionClickListener;

import net.brirotix.android.R;
import net.brirotix.android.activities.PlayerActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.services.BackgroundMusicService;
import net.brirotix.android.services.PlayerService;
import net.brirotix.android.ui.IranSansTextViewNormal;

import org.json.JSONArray;
import org.json.JSONObject;

import models.PickerItem;

import okhttp3.ResponseBody;

public final class AppUtils {
    /**
     * Compresses the bitmap as JPEG and returns it as a data URI with a Base64 body.
     * Base64.DEFAULT wraps the encoded text with line breaks.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap, Activity activity) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap.CompressFormat imageformat = Bitmap.CompressFormat.JPEG;
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sp.edit().apply();
        // The JPEG quality comes from the "quality" preference and falls back to 70 when the key
        // is unset.
        int imageQuality = sp.getInt("quality", 70);

        bitmap.compress(imageformat, imageQuality, byteArrayOutputStream);
        byte[] bitmapData = byteArrayOutputStream.toByteArray();
        String result = "data:image/jpeg;base64," + Base64.encodeToString(bitmapData, Base64.DEFAULT);
        return result;
    }

    /**
     * Builds a cancellable bottom sheet from the contact info layout that opens fully expanded;
     * the caller must show it.
     */
    public static BottomSheetDialog createContactInfoSheet(Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_contact_info, null);
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        // On API 23 and above, the window background becomes two layers: an empty drawable and a
        // white rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                GradientDrawable dimDrawable = new GradientDrawable();
                GradientDrawable navigationBarDrawable = new GradientDrawable();
                navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
                navigationBarDrawable.setColor(Color.WHITE);

                Drawable[] layers = {dimDrawable, navigationBarDrawable};

                // The white layer starts at the screen height, below the visible content
                LayerDrawable windowBackground = new LayerDrawable(layers);
                windowBackground.setLayerInsetTop(1, metrics.heightPixels);

                window.setBackgroundDrawable(windowBackground);
            }
        }
        // The parent of the inflated view exists only after setContentView has run, so this order
        // must stay. Setting STATE_EXPANDED makes the sheet open at full height instead of at its
        // peek height.
        BottomSheetBehavior.from((View) view.getParent());
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setDismissWithAnimation(true);
        return dialog;
    }

    /**
     * Builds an android.resource URI that points at the raw notify sound by its numeric resource
     * id.
     */
    public static Uri getNotifySoundUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notify);
    }

    /**
     * Starts BackgroundMusicService only when every check passes, in this order. The "back_music"
     * preference must be true (the default). PlayerService must not be playing, no PlayerActivity
     * or WebBrowserActivity instance may exist, and SessionActivity must be in the foreground. Any
     * failed check returns without doing anything.
     */
    public static void resumeBackgroundMusic(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sp.edit().apply();
        final boolean ENABLED = sp.getBoolean("back_music", true);
        if (!ENABLED)
            return;
        if (PlayerService.isPlaying())
            return;
        if (PlayerActivity.instance != null)
            return;
        if (WebBrowserActivity.instance != null)
            return;
        if (!SessionActivity.inForeground)
            return;

        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Objects.requireNonNull(manager);
        // Scans the running services by class name, so the service is not started again when it is
        // already running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundMusicService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        if (!isRunning)
            context.startService(new Intent(context, BackgroundMusicService.class));
    }

    /**
     * Converts dp to pixels with the screen density; for example, 16 dp at density 2.0 gives 32.0.
     */
    public static float dpToPx(Context context, int valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    @SuppressLint("InflateParams")
    public static Toast makeToast(Context context, String text, boolean isInfo) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(isInfo ? R.layout.toast_info_layout : R.layout.toast_error_layout, null);
        IranSansTextViewNormal textView = layout.findViewById(R.id.txtToastText);
        textView.setText(text);
        toast.setView(layout);
        return toast;
    }

    /**
     * Returns the MD5 digest of the string's bytes, taken in the platform default charset, as
     * lowercase hex. Each byte is masked with 0xff and padded to two characters, so byte 0x0a
     * becomes "0a" and the result is always 32 characters long. If MD5 is unavailable, the result
     * is an empty string.
     */
    public static String md5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte value : array) {
                StringBuilder s = new StringBuilder(Integer.toHexString(value & 0xff));
                while (s.length() < 2) s.insert(0, "0");
                sb.append(s);
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException ignored) {
        }
        return "";
    }

    /**
     * Audio attributes that describe a notification-style sonification sound.
     */
    public static AudioAttributes createSoundAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
    }

    /**
     * nextInt(9999900) yields 0 to 9999899, so adding 100 gives an id from 100 to 9999999
     * inclusive.
     */
    public static int randomId() {
        return new Random().nextInt((9999999 - 100) + 1) + 100;
    }

    /**
     * Picks a random index from 0 to length minus 1 in the asset array and builds the title as
     * described at getItem. Any failure returns an empty PickerItem. For example, an empty asset
     * string fails to parse, and an empty array makes nextInt(0) throw.
     */
    public static PickerItem getRandomItem(Context context) {
        try {
            final String textJson = readTextJson(context);
            final JSONArray array = new JSONArray(textJson);
            int min = 0;
            int max = array.length() - 1;
            int x = new Random().nextInt((max - min) + 1) + min;
            String title = array.getJSONObject(x).getString("B").trim();
            // The title is the trimmed "B" value, with the trimmed "C" value appended in
            // parentheses when C is non-empty. For example, B "x " and C "y" give "x (y)".
            title += array.getJSONObject(x).getString("C").trim().length() > 0 ? " (" + array.getJSONObject(x).getString("C").trim() + ")" : "";
            return new PickerItem(x, title);
        } catch (Exception ignored) {
            return new PickerItem();
        }
    }

    /**
     * Screen width in pixels, returned as a float.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same title format as getRandomItem, but for a given index. An out-of-range index makes
     * getJSONObject throw, and the catch turns that into an empty PickerItem.
     */
    public static PickerItem getItem(Context context, int index) {
        try {
            final String textJson = readTextJson(context);
            final JSONArray array = new JSONArray(textJson);
            int x = index;
            String title = array.getJSONObject(x).getString("B").trim();
            title += array.getJSONObject(x).getString("C").trim().length() > 0 ? " (" + array.getJSONObject(x).getString("C").trim() + ")" : "";
            return new PickerItem(x, title);
        } catch (Exception ignored) {
            return new PickerItem();
        }
    }

    /**
     * Crop settings: JPEG output at quality 100, colours taken from the app's colour resources,
     * and an empty toolbar title.
     */
    public static UCrop.Options createCropOptions(Activity activity) {
        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setLogoColor(ContextCompat.getColor(activity, R.color.colorAccent));
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorToolbar));
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        options.setActiveControlsWidgetColor(ContextCompat.getColor(activity, R.color.colorAccent));
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.colorAccent));
        options.setActiveControlsWidgetColor(ContextCompat.getColor(activity, R.color.colorAccent));
        options.setToolbarTitle("");
        return options;
    }

    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // When nothing has focus, a new detached View stands in. Its window token is null, so the
        // keyboard is hidden against no window.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        InputMethodManager imm = Objects.requireNonNull(inputMethodManager);
        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Returns whether the named package is installed: getPackageInfo throws NameNotFoundException
     * when it is absent.
     */
    public static boolean isBazaarInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.farsitel.bazaar", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True only when there is an active network that is connected or connecting. A null
     * ConnectivityManager or a null network info both give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return ((ni != null) && ni.isConnectedOrConnecting());
    }

    /**
     * Reads the whole files/text.json asset into one String, using the default charset and a
     * buffer sized by available(). On IOException it returns "", which the JSON parse in getItem
     * and getRandomItem then rejects.
     */
    public static String readTextJson(Context context) {
        String data = "";
        try {
            final InputStream inputStream = context.getAssets().open("files/text.json");
            final int size = inputStream.available();
            final byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            data = new String(buffer);
        } catch (IOException ignored) {
        }
        return data;
    }

    /**
     * Shows a title-less popup that closes on back or an outside touch. The buy button is handled
     * by PlannerOptionClickListener with code 1, and the cancel button by DialogClickListener with
     * code 2.
     */
    public static void showUpgradePopup(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.popup_upgrade);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.btnBuySubscription).setOnClickListener(new PlannerOptionClickListener(activity, dialog, 1));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new DialogClickListener(dialog, 2));
        dialog.show();
    }

    public static void showErrorToast(Context context, String text) {
        Toast toast = AppUtils.makeToast(context, text, false);
        toast.show();
    }

    /**
     * Expects a body shaped like {"data":{"message":...}} and shows the message as an error toast.
     * response.string() consumes the body, so it cannot be read again afterwards. Any parse or
     * read failure is swallowed and no toast appears.
     */
    public static void showResponseMessage(Context context, ResponseBody response) {
        try {
            String raw = response.string();
            JSONObject obj = new JSONObject(raw);
            String message = obj.getJSONObject("data").getString("message");
            Toast toast = AppUtils.makeToast(context, message, false);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showInfoToast(Context context, String text) {
        Toast toast = AppUtils.makeToast(context, text, true);
        toast.show();
    }

    /**
     * Groups digits in threes with commas; for example, 1234567 becomes "1,234,567".
     */
    public static String formatNumber(int number) {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator(',');
        final DecimalFormat formatter = new DecimalFormat("#,###", symbols);
        return formatter.format(number);
    }

    /**
     * Stops the service that resumeBackgroundMusic starts.
     */
    public static void stopBackgroundMusic(Context context) {
        context.stopService(new Intent(context, BackgroundMusicService.class));
    }

    /**
     * Replaces each Persian digit character with the ASCII digit equal to its array index, so "۱۲"
     * becomes "12". All other characters are left unchanged.
     */
    public static String toEnglishDigits(String number) {
        String result = number;
        String[] persianDigits = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
        for (int i = 0; i < 10; i++)
            result = result.replace(persianDigits[i], String.valueOf(i));
        return result;
    }
}
