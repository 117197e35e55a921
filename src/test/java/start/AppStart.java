/*
 * Runs one app session in the test host and reports where it ends. It picks the first intent,
 * applies the command-line pairs, and for "push" swaps in the intent saved in the posted
 * notification. It then keeps launching whichever screen of this package the current one starts,
 * until none follows. AppHost supplies the process reset, stored preferences, looper clock and the
 * started-activity queue, so startProcess must run before anything touches the app context.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.AppHost;

/**
 * The app's start (not a test; run by scripts/start.sh): launches the manifest's launcher, or the
 * screen named by -Dstart.screen with -Dstart.args "key=value" extras and "@key=value" stored
 * settings, follows the screens it opens, then prints the texts of the screen reached and saves
 * it as target/screen.png. With the screen "push", the key=value pairs are a push message's data:
 * it is handed to the app's messaging service, as the messaging server would, and its
 * notification is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This must run first: it resets the app's static state and clock and creates the image
        // provider before any screen exists.
        AppHost.startProcess();
        Intent intent;
        String screen = System.getProperty("start.screen", "");
        if (screen.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(AppHost.context().getPackageName());
            // The package manager is asked which activity of this package handles MAIN/LAUNCHER;
            // get(0) takes the first match and throws if there is none.
            ResolveInfo info = AppHost.context().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            intent = launcher.setClassName(AppHost.context(), info.activityInfo.name);
        } else if (screen.equals("push")) {
            // This intent only gathers the key=value pairs as extras; the notification's saved
            // intent replaces it before anything is launched.
            intent = new Intent();
        } else {
            // The given name is placed inside the app's activities package, so "HomeActivity"
            // becomes that package plus ".HomeActivity"; an unknown name fails later in
            // Class.forName.
            intent = new Intent().setClassName(AppHost.context(), "net.brirotix.android.activities." + screen);
        }
        // Arguments are split on runs of whitespace, so a value cannot contain a space; an empty
        // property yields one empty token, which has no '=' and is skipped.
        for (String arg : System.getProperty("start.args", "").trim().split("\\s+")) {
            if (arg.contains("=")) {
                // Only the first '=' splits the token, so "a=b=c" gives key "a" and value "b=c".
                String key = arg.substring(0, arg.indexOf('=')), value = arg.substring(arg.indexOf('=') + 1);
                if (key.startsWith("@")) {
                    // Only the exact words "true" and "false" become booleans, which getBoolean
                    // can read; everything else, numbers included, is stored as a string.
                    AppHost.store(key.substring(1), value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        if (screen.equals("push")) {
            java.util.Map<String, String> data = new java.util.HashMap<>();
            // getExtras() is null when no key=value pair was given, so a push needs at least one
            // pair.
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getStringExtra(key));
            }
            // Building the service through Robolectric runs its onCreate; the message then goes
            // straight to onMessageReceived on this thread.
            org.robolectric.Robolectric.buildService(net.brirotix.android.gcm.NotificationService.class).create().get()
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@push").setData(data).build());
            android.app.NotificationManager manager = AppHost.context().getSystemService(android.app.NotificationManager.class);
            // Takes the first posted notification; this throws if the service posted none for this
            // data.
            android.app.Notification notification = org.robolectric.Shadows.shadowOf(manager).getAllNotifications().get(0);
            System.out.println("start: notification: " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            // The PendingIntent's saved intent is exactly what a tap would open, so it becomes the
            // screen to launch.
            intent = org.robolectric.Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        }
        @SuppressWarnings("unchecked")
        Activity activity = AppHost.launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        while (true) {
            // Time for the splash's animations and delays, and for the server's answers.
            AppHost.advance(5000);
            // After the 5 s jump, this phase moves the looper 100 ms per roughly 50 ms of real
            // time for 2 s, which is about 4 s of looper time. That way, replies that reach other
            // threads get posted and then run.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                AppHost.advance(100);
                Thread.sleep(50);
            }
            // Each call takes one started intent off the queue. A screen that starts nothing, an
            // implicit intent or another package's component ends the walk.
            Intent next = AppHost.nextStarted(activity);
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(AppHost.context().getPackageName())) {
                break;
            }
            System.out.println("start: " + activity.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            activity = AppHost.launch(type, next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("start: screen reached: " + activity.getClass().getSimpleName());
        for (String text : AppHost.texts(root)) {
            System.out.println("start:   " + text);
        }
        // The size comes from the last layout pass; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and the target directory
        // must already exist for the stream to open.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: picture saved as " + file.getAbsolutePath());
    }
}
