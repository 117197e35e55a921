/*
 * Gives tests one host that stands in for the device and its server. Backend starts a local stub
 * server process, reads its address from the first output line and collects verification codes
 * from later lines. startProcess clears what a new app process would not carry over. The other
 * helpers drive preferences, launched screens, views and the main looper the way the system and a
 * user would. Posted work runs only when advance, waitUntil or click idle the main looper.
 * waitUntil also sleeps in real time because server replies come in on other threads.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app in its host: the backend replacement on this machine, the main looper, and the
 * screens that the app starts, followed one after another.
 */
public final class AppHost {
    /**
     * Only static helpers; no instances.
     */
    private AppHost() {
    }

    /**
     * stubs/backend started on a free port of 127.0.0.1 with its seed data; the app is pointed at it.
     */
    public static final class Backend implements AutoCloseable {
        public final Process process;
        /**
         * This is the first non-space token after "listening on" in the server's first line.
         */
        public final String url;
        /**
         * Maps a phone number to its latest code; the log thread writes while test threads read,
         * hence the concurrent map. A later code for the same phone replaces the earlier one.
         */
        public final Map<String, String> codes = new ConcurrentHashMap<>();

        public Backend() throws Exception {
            // Port 0 lets the server take any free port. Stderr is merged into stdout so the
            // single reader drains both. The working directory is the JVM's, so the relative
            // script path resolves from there.
            process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0")
                    .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // This blocks until the first line arrives. If the server exits first, readLine gives
            // null, String.valueOf turns it into "null", and the match fails.
            String first = reader.readLine();
            Matcher address = Pattern.compile("listening on (\\S+)").matcher(String.valueOf(first));
            if (!address.find()) {
                throw new IllegalStateException("backend did not start: " + first);
            }
            url = address.group(1);
            // The same reader keeps draining output after the address is read, so the server never
            // blocks on a full pipe, and it records each code line.
            Thread logReader = new Thread(() -> {
                Pattern code = Pattern.compile("verification code for (\\d+) is (\\d+)");
                try {
                    // The loop ends at end of stream. A read error, such as after destroy, ends
                    // the thread quietly.
                    for (String line; (line = reader.readLine()) != null; ) {
                        Matcher m = code.matcher(line);
                        if (m.find()) {
                            codes.put(m.group(1), m.group(2));
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not keep the JVM alive after the tests finish.
            logReader.setDaemon(true);
            logReader.start();
            // The property is set only once the address is known; anything that read api.base.url
            // earlier saw the previous value.
            System.setProperty("api.base.url", url);
        }

        @Override
        public void close() {
            // Destroying the process closes its output, so the log thread stops at end of stream
            // or on a read error.
            process.destroy();
        }
    }

    /**
     * What Android does as the app's process starts: the content providers of the manifest are
     * created (Robolectric creates them only when asked).
     */
    public static void startProcess() {
        // The host's clock starts at 1970; the app and the server share the real date.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Clock.systemUTC().millis());
        // A new process: the app's static state starts over (the host keeps classes between tests).
        net.brirotix.android.activities.HomeActivity.homeInstance = null;
        net.brirotix.android.activities.WebBrowserActivity.instance = null;
        net.brirotix.android.activities.PlayerActivity.instance = null;
        net.brirotix.android.activities.SignupActivity.current = null;
        net.brirotix.android.activities.LoginActivity.current = null;
        net.brirotix.android.activities.LoginOptionActivity.current = null;
        net.brirotix.android.services.PlayerService.instance = null;
        net.brirotix.android.services.PlayerService.playbackPosition = 0;
        app.core.SessionActivity.inForeground = false;
        config.AppSettings.gregorianDate = false;
        config.AppSettings.plannersChanged = false;
        config.AppSettings.visionBoardsChanged = false;
        config.AppSettings.selectedPlanner = null;
        config.AppSettings.shouldLoadNewAudio = false;
        try {
            // Nor are receivers of an earlier process still registered.
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            // setAccessible lets the private static singleton be cleared, so the next getInstance
            // builds a fresh manager with no receivers.
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the run at once instead of letting receivers from an earlier
            // test live on.
            throw new AssertionError(e);
        }
        // setupContentProvider creates the provider and calls its onCreate under that authority,
        // as the system does at process start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                context().getPackageName() + ".com.squareup.picasso");
    }

    /**
     * Every helper reaches the app through this application object, which Robolectric creates anew
     * for each test.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores values in the app's preferences, as an earlier session would have.
     */
    public static void store(String key, Object value) {
        // The file is the package name plus "_preferences" in private mode (0), the same name
        // PreferenceManager.getDefaultSharedPreferences uses, so the app's default preferences see
        // these values.
        android.content.SharedPreferences.Editor editor =
                context().getSharedPreferences(context().getPackageName() + "_preferences", 0).edit();
        // Long, Float and any other type fall to the string branch, so 5L is stored as the string
        // "5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so the value is in place before the caller launches a
        // screen.
        editor.commit();
    }

    public static android.content.SharedPreferences preferences() {
        return context().getSharedPreferences(context().getPackageName() + "_preferences", 0);
    }

    /**
     * Signs in as a seeded user by storing what the verification screen stores.
     */
    public static void signedIn(String apiKey) {
        // The boolean flag, the session key and a display name are the three values the signed-in
        // screens look for here.
        store("login", true);
        store("api_key", apiKey);
        store("name", "سارا رضایی");
    }

    /**
     * Runs the main looper, its clock moving with the real time, until the condition holds (the
     * network answers in real time, animations in the looper's).
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 s of real time. The condition is checked after each 20 ms looper step,
        // so a condition that already holds returns after a single step.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives network threads time to post their replies; idling alone
                // would only run what is already queued. Looper time therefore advances at about
                // the same pace as real time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Advances the main looper's clock, running what was posted for that time.
     */
    public static void advance(long millis) {
        // Only tasks due within this window run; anything another thread posts afterwards waits
        // for the next idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() moves the activity through create, start, resume and visible. The controller is
        // not kept, so no later lifecycle step is driven through it.
        return controller.setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    /**
     * Opens the screen that activity started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) {
        // This takes the entry off the queue, so nextStarted or waitForStarted on the same
        // activity will not see it again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started from " + activity);
        }
        try {
            // The intent must be explicit; one with no component throws before the launch.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the answer that makes activity open another screen, and returns its intent.
     */
    public static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, because the check itself
        // consumes it from the queue.
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The texts a person sees on the screen, in layout order.
     */
    public static List<String> texts(View root) {
        // Pre-order walk: a parent TextView, such as a Button, comes before its children. Text
        // fields contribute their current text.
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE views are pruned together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The text of the last toast, which the app shows in its own layout.
     */
    public static String lastToast() {
        // Robolectric records shown toasts; this is null when none was shown.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The toast's custom view must contain txtToastText; the text is read from that view, not
        // from Toast's own text.
        return ((TextView) toast.getView().findViewById(net.brirotix.android.R.id.txtToastText)).getText().toString();
    }

    public static android.app.Dialog lastDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Setting the text runs any TextWatchers, but there are no key events or keyboard.
     */
    public static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /**
     * The app's own server interface, for a test to set up what a user made earlier.
     */
    public static api.ApiService api() {
        // A new service is built on every call through the app's own factory.
        return app.core.ApiFactory.createRetrofit().create(api.ApiService.class);
    }

    /**
     * Signs a seeded user in at the server, as the verification screen does; gives the session.
     */
    public static String signInAs(Backend backend, String phone) {
        try {
            // Both calls run synchronously on the test thread. The login has to be sent first,
            // because it is what makes the server log the code the map waits for.
            api().login(phone).execute();
            waitUntil(() -> backend.codes.containsKey(phone));
            // The chain expects a successful reply with a body; the third argument is sent as an
            // empty string.
            return api().authenticate(phone, backend.codes.get(phone), "").execute().body().getData().getUser().getApiKey();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void setOnline(boolean online) {
        android.net.ConnectivityManager manager = context().getSystemService(android.net.ConnectivityManager.class);
        // Online means a connected Wi-Fi NetworkInfo. Offline sets it to null, which
        // getActiveNetworkInfo then returns.
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Pulls layout down to refresh, as a person would: its spinner shows and its listener runs.
     */
    public static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read. The
        // layout must have a listener set, or the call below fails.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on before the listener runs, as a real pull does, so code that
        // stops it finds it on.
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Taps image, picks a picture in the gallery and takes the crop screen's square, as a person
     * would; the picture's size is given.
     */
    public static void pickAndCropImage(Activity activity, View image, int width, int height) throws Exception {
        // These steps grant read access, add external storage, map this uid to the package and
        // allow the manage-storage op, so the app's storage checks pass before it opens the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(context().getPackageManager()).setPackagesForUid(android.os.Process.myUid(), context().getPackageName());
        shadowOf(context().getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                context().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // The picked picture is a solid red PNG of the given size in the cache directory, which
        // waitForRedPicture later recognizes.
        File picture = new File(context().getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.RED);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The click runs the image's listener, which is expected to start a gallery pick for
        // result.
        click(image);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery request is answered with the file's URI as if it had been picked; the app
        // then starts the crop screen for result.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop screen really runs, and its own result code and intent go back to the app under
        // the crop request.
        Activity cropScreen = launch(com.yalantis.ucrop.UCropActivity.class, crop);
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /**
     * Waits until image shows the red picture that pickAndCropImage picks, read from its pixels.
     */
    public static void waitForRedPicture(android.widget.ImageView image) {
        waitUntil(() -> {
            Integer pixel = middlePixel(image.getDrawable());
            // The loose limits allow for scaling and filtering: any pixel with red above 200 and
            // green and blue under 60 counts as red.
            return pixel != null && android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) < 60
                    && android.graphics.Color.blue(pixel) < 60;
        });
    }

    /**
     * The middle pixel of the one-colour picture that the backend serves at url.
     */
    public static Integer servedPixel(String url) throws java.io.IOException {
        // The picture is fetched over the network on the test thread.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return middlePixel(new android.graphics.drawable.BitmapDrawable(context().getResources(),
                    android.graphics.BitmapFactory.decodeStream(in)));
        }
    }

    public static void waitForPixel(android.widget.ImageView image, Integer pixel) {
        // A drawable that is not a bitmap gives null, which never equals the pixel, so the wait
        // goes on.
        waitUntil(() -> pixel.equals(middlePixel(image.getDrawable())));
    }

    public static Integer middlePixel(android.graphics.drawable.Drawable drawable) {
        if (!(drawable instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        // This is the centre pixel by integer division: a 100x61 bitmap reads (50, 30). Non-bitmap
        // drawables give null above.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static void click(View view) {
        view.performClick();
        // idle() runs only what is already due, not tasks the click posted with a delay.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
