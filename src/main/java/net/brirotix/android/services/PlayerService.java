package net.brirotix.android.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import c1.a_2;

import f2.b0_2;
import f2.f0_2;
import f2.g1;
import f2.j1;
import f2.m0_2;
import f2.m_2;
import f2.n0_2;
import f2.u0_2;
import f2.w0_2;
import f2.x0;
import f2.y0_2;

import f3.i0_2;
import f3.z_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import app.core.f_2;

import net.brirotix.android.R;
import net.brirotix.android.activities.WebBrowserActivity;

import r9.b_2;

import t3.k_2;

import u3.d_2;

import v3.q_2;

import w3.a0_2;
import w3.e0_2;
import w3.i_2;
import w3.t_2;

/**
 * Plays one stream per start command. It reports player events as intents with action
 * PLAYER_DATA_RECEIVER and takes commands on PLAYER_ACTION_RECEIVER.
 */
public class PlayerService extends Service {
    /**
     * Set in onCreate and cleared at the end of onDestroy. The static helpers below do nothing or
     * report false while it is null.
     */
    public static PlayerService instance;

    public final Handler handler = new Handler();

    public g1 player;
    public d_2 notification;

    /**
     * Static, so it outlives a single instance until onDestroy resets it to 0. Skip commands move
     * it by 15000; only the backward skip clamps it at 0.
     */
    public static long playbackPosition;
    public static String currentUrl = "";

    public String url = "";
    public String title = "";
    public String posterUrl = "";
    public String previewImage = "";
    public String albumTitle = "";

    /**
     * One-shot flag. The first loading callback while not playing seeks to playbackPosition and
     * clears it.
     */
    public boolean resumePending = false;

    @SuppressLint("StaticFieldLeak")
    public final class ArtworkTask extends AsyncTask<String, String, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            try {
                URL imageUrl = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            String activeUrl = currentUrl;

            q_2 dataSourceFactory = new q_2(
                    PlayerService.this, e0_2.y(PlayerService.this, getString(R.string.app_name))
            );

            // Reads the url field when the download finishes, not when it started. A start command
            // arriving in between changes which stream is queued.
            z_2 videoSource = new z_2.b_2(dataSourceFactory, new l2.f_2())
                    .a(Uri.parse(url));

            // Queue the media source at the end of the player's list
            player.L();
            b0_2 internalPlayer = player.d;
            List sources = Collections.singletonList(videoSource);
            // Inserting at the current list size appends after everything already queued, so the
            // check on the next line always holds.
            int index = internalPlayer.l.size();
            w3.a_2.a(index >= 0);
            j1 previousTimeline = internalPlayer.z.a;
            internalPlayer.s++;
            List<u0_2.c_2> holders = internalPlayer.c(index, sources);
            j1 currentTimeline = internalPlayer.F();
            w0_2 updatedInfo = internalPlayer.N(internalPlayer.z, currentTimeline, internalPlayer.J(previousTimeline, currentTimeline));
            f0_2 playerInternal = internalPlayer.h;
            f3.e0_2 sourceOrder = internalPlayer.w;
            i_2 messageHandler = playerInternal.z;
            f0_2.a_2 operation = new f0_2.a_2(holders, sourceOrder, -1, -9223372036854775807L, null);
            ((a0_2.a_2) ((a0_2) messageHandler).b(18, index, 0, operation)).b();
            internalPlayer.R(updatedInfo, 0, 1, false, false, 5, -9223372036854775807L, -1);

            player.e();
            player.f(true);

            r9.a_2 customMetadataProvider = new r9.a_2(PlayerService.this, bitmap);
            b_2 customDescriptionAdapter = new b_2(PlayerService.this);

            t_2.a(PlayerService.this);
            notification = new d_2(PlayerService.this, customMetadataProvider, customDescriptionAdapter);

            // Each flag is set to its target value, and b() runs only when the value actually
            // changed.
            if (notification.w) {
                notification.w = false;
                notification.b();
            }
            if (notification.v) {
                notification.v = false;
                notification.b();
            }
            if (!notification.y) {
                notification.y = true;
                notification.b();
            }

            // onDestroy calls this with null.
            notification.d(player);
        }
    }

    private final class PlayerListener implements y0_2.b_2 {
        @Override
        public final void d() {

        }

        @Override
        public final void b() {

        }

        @Override
        public final void f() {

        }

        @Override
        public final void O(int state) {
            // The "type" extra tells receivers which callback sent the intent: 0 loading, 1 state,
            // 2 isPlaying.
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 1);
            localIntent.putExtra("state", state);
            localIntent.putExtra("getPlayWhenReady", player.m());

            if (state == 4) {
                handler.removeCallbacks(progressTicker);
                player.f(false);
            }

            // "duration" is present only for state 3. Receivers must not expect it for other
            // states.
            if (state == 3) {
                localIntent.putExtra("duration", player.A());
            }

            a_2.a(PlayerService.this).c(localIntent);
        }

        @Override
        public final void l(int repeatMode) {

        }

        @Override
        public final void i0(boolean isPlaying) {
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 2);
            localIntent.putExtra("isPlaying", isPlaying);
            a_2.a(PlayerService.this).c(localIntent);

            // Playing pauses the browser's audio and schedules the ticker 1000 ms later. Not
            // playing removes any pending tick.
            if (isPlaying) {
                WebBrowserActivity.pauseAudio();
                handler.postDelayed(progressTicker, 1000);
                f_2.w(getApplicationContext());
            } else {
                handler.removeCallbacks(progressTicker);
                f_2.v(getApplicationContext());
            }
        }

        @Override
        public final void B(boolean isLoading) {
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 0);
            localIntent.putExtra("isLoading", isLoading);
            localIntent.putExtra("getPlayWhenReady", player.m());
            a_2.a(PlayerService.this).c(localIntent);

            if (!player.p() && resumePending) {
                resumePending = false;
                player.a(playbackPosition);
                player.f(true);
            }
        }

        @Override
        public final void y(m_2 error) {

        }

        @Override
        public final void D() {

        }

        @Override
        public final void a0(n0_2 mediaItem) {

        }

        @Override
        public final void X(y0_2.c_2 events) {

        }

        @Override
        public final void b0(i0_2 trackGroups, k_2 trackSelections) {

        }

        @Override
        public final void G(m0_2 timeline, int reason) {

        }

        @Override
        public final void p(int oldReason) {

        }

        @Override
        public final void P(boolean playWhenReady, int playbackState) {

        }

        @Override
        public final void m(boolean playWhenReady, int playbackState) {

        }

        @Override
        public final void g() {

        }

        @Override
        public final void w(List cues) {

        }

        @Override
        public final void q(y0_2.d_2 oldPosition, y0_2.d_2 newPosition, int reason) {

        }

        @Override
        public final void R(x0 error) {

        }
    }

    public final k2.c_2 progressTicker = new k2.c_2(this, 3);

    public final PlayerListener playerListener = new PlayerListener();

    public final ActionReceiver controlReceiver = new ActionReceiver();

    private final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Missing or unknown types fall to default and are ignored. 3 seeks, 4 toggles, 5
            // skips forward and 6 skips back.
            int type = intent.getIntExtra("type", -1);

            switch (type) {
                case 3:
                    player.a(playbackPosition);
                    break;
                case 4:
                    if (!player.p()) {
                        player.a(playbackPosition);
                        player.f(true);
                    } else {
                        player.f(false);
                    }
                    break;
                case 5:
                    // Forward skips are not bounded by the stream duration.
                    player.a(playbackPosition += 15000);
                    break;
                case 6:
                    if ((playbackPosition -= 15000) < 0)
                        playbackPosition = 0;
                    player.a(playbackPosition);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        instance = this;

        // Each new instance restores playbackPosition once on its first load.
        resumePending = true;

        g1.a_2 playerBuilder = new g1.a_2(this);

        // A builder may only be used once
        w3.a_2.d(!playerBuilder.q);
        playerBuilder.q = true;
        player = new g1(playerBuilder);

        player.F(playerListener);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command. onDestroy unregisters it once.
        a_2.a(this).b(controlReceiver, new IntentFilter("net.brirotix.android.services.PLAYER_ACTION_RECEIVER"));

        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        posterUrl = intent.getStringExtra("posterUrl");
        previewImage = intent.getStringExtra("previewImage");
        albumTitle = intent.getStringExtra("albumTitle");

        currentUrl = url;

        // Playback is queued only after this download completes or fails, so a slow image delays
        // the stream.
        new ArtworkTask().execute(new String[]{previewImage});

        // After a kill, the system may restart the service without redelivering the last intent.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Static state is reset so the next instance starts from position 0 with no current URL.
        playbackPosition = 0;
        currentUrl = "";

        a_2.a(this).d(controlReceiver);

        if (notification != null) {
            notification.d(null);
        }

        if (player != null) {
            if (player.p()) {
                player.n(false);
            }

            player.H();
            player = null;
        }

        instance = null;
    }

    // Public Functions
    public static boolean isPlaying() {
        // player is non-null whenever instance is set, because onDestroy clears player before
        // instance.
        return instance != null && instance.player.p();
    }

    public static void start(
            final Context context,
            final String url,
            final String title,
            final String posterUrl,
            final String previewImage,
            final String albumTitle
    ) {
        Intent intent = new Intent(context, PlayerService.class);

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("posterUrl", posterUrl);
        intent.putExtra("previewImage", previewImage);
        intent.putExtra("albumTitle", albumTitle);

        // From API 26, apps use startForegroundService to start a service that may run while the
        // app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void pause() {
        // Does nothing when no instance exists or nothing is playing.
        if (instance != null) {
            if (instance.player != null && instance.player.p()) {
                instance.player.f(false);
            }
        }
    }
}
