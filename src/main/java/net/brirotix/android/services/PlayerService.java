/*
 * Streams remote audio through an ExoPlayer in a started service. start() packs five string extras
 * into an intent, and onStartCommand copies them into fields. It then runs ArtworkTask, which
 * fetches the preview image off the main thread; when that finishes, onPostExecute queues the
 * address, starts playback and builds the media notification, whose listener moves the service
 * into the foreground. PlayerListener and ProgressTicker report state as local broadcasts whose
 * "type" extra is 0 for loading, 1 for state, 2 for playing and 3 for progress. ActionReceiver
 * takes seek and toggle commands. The static instance and playbackPosition are shared with the
 * static helpers and the command receiver.
 */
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

import android.app.Notification;
import android.app.PendingIntent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.core.AppUtils;

import net.brirotix.android.R;
import net.brirotix.android.activities.PlayerActivity;
import net.brirotix.android.activities.WebBrowserActivity;

public class PlayerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so null means no running service; isPlaying and
     * pause go through it.
     */
    public static PlayerService instance;

    public static final String CHANNEL_ID = "player";
    public static final int NOTIFICATION_ID = 1001;

    /**
     * Created on the main thread, where the service is built, so ProgressTicker runs on the same
     * thread as the player calls.
     */
    public final Handler handler = new Handler();

    public SimpleExoPlayer player;
    /**
     * Assigned only in onPostExecute, so it stays null until the first artwork fetch ends;
     * onDestroy checks for that.
     */
    public PlayerNotificationManager notification;

    /**
     * Milliseconds. ProgressTicker writes it every second and the seek commands change it.
     * onIsLoadingChanged and type 4 resume from it, and onDestroy resets it to 0.
     */
    public static long playbackPosition;
    public static String currentUrl = "";

    /**
     * Overwritten by each start command; onPostExecute and the content intent read the field when
     * they run, not when the task was launched.
     */
    public String url = "";
    /**
     * Every address queued on the player, in order.
     */
    public final List<String> audioUrls = new ArrayList<>();
    public String title = "";
    public String posterUrl = "";
    public String previewImage = "";
    public String albumTitle = "";

    /**
     * Set in onCreate so that the first loading change while the player is not playing seeks to
     * playbackPosition and starts it once.
     */
    public boolean resumePending = false;

    @SuppressLint("StaticFieldLeak")
    public final class ArtworkTask extends AsyncTask<String, String, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            try {
                // A null or malformed address throws here; the catch leaves bitmap null, and
                // playback still starts without artwork.
                URL imageUrl = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // Null when the response is not a decodable image.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            String activeUrl = currentUrl;

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    PlayerService.this, Util.getUserAgent(PlayerService.this, getString(R.string.app_name))
            );

            // One progressive source per start command, built from the url field as it stands now.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(url)));

            // Queue the media source at the end of the player's list
            player.addMediaSource(mediaSource);

            // Prepared after every addition; with play-when-ready set, the player starts as soon
            // as enough is buffered.
            player.prepare();
            player.setPlayWhenReady(true);

            DescriptionAdapter descriptionAdapter = new DescriptionAdapter(bitmap);
            NotificationListener notificationListener = new NotificationListener();

            // A new manager is built on every finished task, always with the same channel and
            // notification id.
            notification = PlayerNotificationManager.createWithNotificationChannel(PlayerService.this, CHANNEL_ID,
                    R.string.app_name, R.string.channel_player_description, NOTIFICATION_ID,
                    descriptionAdapter, notificationListener);

            notification.setUseNextAction(false);
            notification.setUsePreviousAction(false);
            notification.setUseNextActionInCompactView(true);

            // Attaching the player lets the manager post the notification, which reaches
            // NotificationListener and so startForeground.
            notification.setPlayer(player);
        }
    }

    /**
     * Turns player callbacks into PLAYER_DATA_RECEIVER broadcasts; only the state, playing and
     * loading callbacks act.
     */
    private final class PlayerListener implements Player.Listener {
        public final void d() {

        }

        public final void b() {

        }

        public final void f() {

        }

        @Override
        public final void onPlaybackStateChanged(int state) {
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 1);
            localIntent.putExtra("state", state);
            localIntent.putExtra("getPlayWhenReady", player.getPlayWhenReady());

            // At the end, the ticker stops and play-when-ready is cleared so the player stays
            // paused; a later type 4 command seeks to playbackPosition and plays again.
            if (state == Player.STATE_ENDED) {
                handler.removeCallbacks(progressTicker);
                player.setPlayWhenReady(false);
            }

            // The duration is sent only in the ready state, where the player can report it.
            if (state == Player.STATE_READY) {
                localIntent.putExtra("duration", player.getDuration());
            }

            LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(localIntent);
        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 2);
            localIntent.putExtra("isPlaying", isPlaying);
            LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(localIntent);

            // Only one source sounds at a time: starting pauses the web view audio and the app's
            // background music, and stopping hands back to the background music.
            if (isPlaying) {
                WebBrowserActivity.pauseAudio();
                // The first tick comes one second after playback starts; the ticker then reposts
                // itself.
                handler.postDelayed(progressTicker, 1000);
                AppUtils.stopBackgroundMusic(getApplicationContext());
            } else {
                handler.removeCallbacks(progressTicker);
                AppUtils.resumeBackgroundMusic(getApplicationContext());
            }
        }

        @Override
        public final void onIsLoadingChanged(boolean isLoading) {
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 0);
            localIntent.putExtra("isLoading", isLoading);
            localIntent.putExtra("getPlayWhenReady", player.getPlayWhenReady());
            LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(localIntent);

            // The guard makes this happen once: after resumePending is cleared, later loading
            // changes only broadcast.
            if (!player.isPlaying() && resumePending) {
                resumePending = false;
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(true);
            }
        }

        @Override
        public final void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public final void onSeekProcessed() {

        }

        @Override
        public final void onMediaMetadataChanged(MediaMetadata mediaItem) {

        }

        @Override
        public final void onAvailableCommandsChanged(Player.Commands events) {

        }

        @Override
        public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public final void onMediaItemTransition(MediaItem timeline, int reason) {

        }

        @Override
        public final void onPositionDiscontinuity(int oldReason) {

        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public final void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public final void onRenderedFirstFrame() {

        }

        @Override
        public final void onCues(List cues) {

        }

        @Override
        public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters error) {

        }
    }

    /**
     * One shared instance, so that removeCallbacks(progressTicker) cancels exactly what was
     * posted.
     */
    public final ProgressTicker progressTicker = new ProgressTicker();

    /**
     * Every second while playing: stores the position and sends it, with the duration, as type 3.
     */
    private final class ProgressTicker implements Runnable {
        @Override
        public final void run() {
            playbackPosition = player.getCurrentPosition();
            Intent localIntent = new Intent("net.brirotix.android.services.PLAYER_DATA_RECEIVER");
            localIntent.putExtra("type", 3);
            localIntent.putExtra("position", playbackPosition);
            localIntent.putExtra("duration", player.getDuration());
            LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(localIntent);
            // The chain goes on until onIsPlayingChanged(false) or STATE_ENDED removes it.
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Gives the notification the title and album from the fields at call time, plus the bitmap
     * fetched before the manager was built.
     */
    private final class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
        private final Bitmap artwork;

        DescriptionAdapter(Bitmap artwork) {
            this.artwork = artwork;
        }

        @Override
        public CharSequence getCurrentContentTitle(Player player) {
            return title;
        }

        @Override
        public PendingIntent createCurrentContentIntent(Player player) {
            Intent intent = new Intent(PlayerService.this, PlayerActivity.class)
                    .putExtra("title", title).putExtra("audioUrl", url).putExtra("posterUrl", posterUrl)
                    .putExtra("previewImage", previewImage).putExtra("albumTitle", albumTitle);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent whose extras
            // are replaced each time; the immutable flag is needed on newer Android versions.
            return PendingIntent.getActivity(PlayerService.this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        @Override
        public CharSequence getCurrentContentText(Player player) {
            return albumTitle;
        }

        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            // The callback is never used, so the icon is only what ArtworkTask fetched, possibly
            // null.
            return artwork;
        }
    }

    /**
     * Keeps the service in the foreground while its notification is ongoing.
     */
    private final class NotificationListener implements PlayerNotificationManager.NotificationListener {
        @Override
        public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
            if (ongoing) {
                startForeground(notificationId, notification);
            } else {
                // Leaving the foreground with false keeps the notification shown but allows the
                // service to be stopped.
                stopForeground(false);
            }
        }

        @Override
        public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
            // stopSelf leads to onDestroy, which releases the player.
            stopSelf();
        }
    }

    public final PlayerListener playerListener = new PlayerListener();

    public final ActionReceiver controlReceiver = new ActionReceiver();

    /**
     * Commands arrive on PLAYER_ACTION_RECEIVER: 3 seeks to the current playbackPosition, 4
     * toggles play, 5 skips forward 15 s and 6 back 15 s. Other types are ignored.
     */
    private final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);

            switch (type) {
                case 3:
                    player.seekTo(playbackPosition);
                    break;
                case 4:
                    if (!player.isPlaying()) {
                        player.seekTo(playbackPosition);
                        player.setPlayWhenReady(true);
                    } else {
                        player.setPlayWhenReady(false);
                    }
                    break;
                case 5:
                    // For example, 30000 becomes 45000, and the player seeks there.
                    player.seekTo(playbackPosition += 15000);
                    break;
                case 6:
                    // For example, 10000 becomes -5000, which is clamped to 0.
                    if ((playbackPosition -= 15000) < 0)
                        playbackPosition = 0;
                    player.seekTo(playbackPosition);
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

        // Arms the one-time resume in onIsLoadingChanged.
        resumePending = true;

        // Built on the main thread, so listener callbacks arrive there too.
        player = new SimpleExoPlayer.Builder(this).build();

        player.addListener(playerListener);
        // Once per instance, however many start commands follow. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, new IntentFilter("net.brirotix.android.services.PLAYER_ACTION_RECEIVER"));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after a kill brings no intent, and there is nothing to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        posterUrl = intent.getStringExtra("posterUrl");
        previewImage = intent.getStringExtra("previewImage");
        albumTitle = intent.getStringExtra("albumTitle");

        currentUrl = url;
        // Each start command appends, so repeated starts grow the list.
        audioUrls.add(url);

        new ArtworkTask().execute(new String[]{previewImage});

        // After a kill the restart comes with a null intent, which the check above handles.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Resets the statics so that a later instance starts from zero.
        playbackPosition = 0;
        currentUrl = "";

        LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver);

        if (notification != null) {
            // The manager is detached before the player is released.
            notification.setPlayer(null);
        }

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }

            player.release();
            player = null;
        }

        instance = null;
    }

    // Public Functions
    public static boolean isPlaying() {
        // False when no service is running.
        return instance != null && instance.player.isPlaying();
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

        // From Android O a foreground-started service must call startForeground soon; here that
        // happens once the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void pause() {
        if (instance != null) {
            if (instance.player != null && instance.player.isPlaying()) {
                // Only play-when-ready is cleared; onIsPlayingChanged then stops the ticker and
                // resumes the background music.
                instance.player.setPlayWhenReady(false);
            }
        }
    }
}
