/*
 * Checks the meditation page and the audio player within Robolectric. The page loads a meditation
 * by slug and lists its audios; some audios are locked for an unsubscribed account. Opening an
 * audio starts PlayerActivity, which in turn starts PlayerService. The tests build that service by
 * hand, listen to its local broadcasts and read the ExoPlayer position and the static fields of
 * PlayerService to check playback and the seek controls. A second test drives the service alone:
 * it starts the service twice and then restarts it without its Intent.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppSettings;
import net.brirotix.android.activities.PlayerActivity;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.services.BackgroundMusicService;
import net.brirotix.android.services.PlayerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
public class MeditationTest extends SignedInTest {

    /**
     * Launches the page for a slug and returns it once the list adapter is set, which happens only
     * after the page data arrives.
     */
    private static ViewMeditationActivity open(String slug) {
        ViewMeditationActivity view = launch(ViewMeditationActivity.class,
                new Intent(context(), ViewMeditationActivity.class).putExtra("slug", slug));
        waitUntil(() -> view.recyclerView.getAdapter() != null);
        return view;
    }

    /**
     * Scrolls first because a row outside the viewport has no bound view holder, then waits for
     * that holder.
     */
    private static View audioRow(ViewMeditationActivity view, int position) {
        RecyclerView list = view.recyclerView;
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aMeditationShowsItsPageAndAudios() {
        ViewMeditationActivity view = open("meditation-1");
        assertEquals("آرامش", ((TextView) view.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("مدیتیشن آرامش", ((TextView) view.findViewById(R.id.txtDescription)).getText().toString());
        // meditation-1 has three audios. The third shows a play icon, which marks it as open to
        // this account.
        assertEquals(3, view.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, audioRow(view, 2).findViewById(R.id.imgPlay).getVisibility());
    }

    @Test
    public void aLockedAudioAsksToUpgrade() {
        // With the second account, audio 1 shows a lock and opens an upgrade dialog. Audio 0 still
        // opens the player.
        store("api_key", signInAs(backend, "09120000002"));
        ViewMeditationActivity view = open("meditation-1");
        View locked = audioRow(view, 1);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.imgLock).getVisibility());
        click(locked);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(upgrade.findViewById(R.id.btnBuySubscription) != null);
        click(audioRow(view, 0));
        assertEquals(PlayerActivity.class.getName(), nextStarted(view).getComponent().getClassName());
    }

    @Test
    public void anOpenAudioPlaysInThePlayerWithItsPictureAndControls() throws Exception {
        ViewMeditationActivity view = open("meditation-1");
        // servedPixel gives the color the backend serves for the first audio's image. The same
        // value is later expected in the row preview, the player poster and the notification
        // artwork.
        Integer picture = servedPixel(((app.adapters.MeditationMusicAdapter) view.recyclerView.getAdapter()).items.get(0).getImageUrl());
        waitForPixel(audioRow(view, 0).findViewById(R.id.imgPreview), picture);
        click(audioRow(view, 0));
        Intent playerIntent = nextStarted(view);
        // The player receives the full audio URL, built from the backend base URL and the storage
        // path.
        assertEquals(backend.url + "storage/audio/1-1.wav", playerIntent.getStringExtra("audioUrl"));
        PlayerActivity player = launch(PlayerActivity.class, playerIntent);
        waitForPixel(player.findViewById(R.id.imgPoster), picture);
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so a one-element array carries the started
        // service Intent out of the wait.
        waitUntil(() -> (started[0] = shadowOf(player).getNextStartedService()) != null);
        Intent start = started[0];
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        java.util.List<Boolean> playing = new java.util.ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(player).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // Only broadcasts whose type is 2 carry the isPlaying flag, and each one is
                // recorded in arrival order.
                if (intent.getIntExtra("type", -1) == 2) {
                    playing.add(intent.getBooleanExtra("isPlaying", false));
                }
            }
        }, new android.content.IntentFilter("net.brirotix.android.services.PLAYER_DATA_RECEIVER"));
        // Robolectric does not run a started service by itself, so the service is built with the
        // player's Intent, created, and sent one start command with start id 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        waitUntil(() -> ((TextView) player.findViewById(R.id.txtDuration)).getText().toString().equals("00:30"));
        // A duration of 00:30 is 30 seconds, so the seek bar's maximum is 30000 milliseconds.
        assertEquals(30000, player.seekBar.getMax());
        android.graphics.drawable.Icon artwork = shadowOf(service.get()).getLastForegroundNotification().getLargeIcon();
        assertEquals(picture, middlePixel(artwork.loadDrawable(player)));
        // Waits until playback was reported at least once and PlayerService no longer reports
        // playing, so the controls below act on a paused player.
        waitUntil(() -> playing.contains(true) && !PlayerService.isPlaying());
        // Starting playback stops BackgroundMusicService. It is the next stop the application
        // recorded.
        assertEquals(BackgroundMusicService.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // Controls while paused: the seek bar, 15 s forward and back.
        com.google.android.exoplayer2.SimpleExoPlayer exo = service.get().player;
        player.seekBar.setProgress(5000);
        player.onStopTrackingTouch(player.seekBar);
        // The seek bar change applies only when the touch ends, which is why onStopTrackingTouch
        // follows setProgress.
        waitUntil(() -> exo.getCurrentPosition() == 5000);
        click(player.findViewById(R.id.btnForward));
        waitUntil(() -> exo.getCurrentPosition() == 20000);
        click(player.findViewById(R.id.btnBackward));
        click(player.findViewById(R.id.btnBackward));
        // Position trace: 5000 + 15000 = 20000, then 20000 − 15000 = 5000, then 5000 − 15000 is
        // held at 0.
        waitUntil(() -> exo.getCurrentPosition() == 0);
        // Earlier reports are cleared so that only the play/pause tap can add true.
        playing.clear();
        click(player.findViewById(R.id.btnPlayPause));
        waitUntil(() -> playing.contains(true));
    }

    @Test
    public void aSecondStartSkipsOnceAndARestartWithoutItsIntentStops() {
        Intent start = new Intent(context(), PlayerService.class).putExtra("url", backend.url + "storage/audio/1-1.wav");
        // Two starts with the same URL, start ids 1 and 2, create the service only once.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, start).create()
                .startCommand(0, 1).startCommand(0, 2);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context()).sendBroadcastSync(
                new Intent("net.brirotix.android.services.PLAYER_ACTION_RECEIVER").putExtra("type", 5));
        assertEquals(15000, PlayerService.playbackPosition);

        // After a kill the system starts the service again without its intent.
        service.get().onStartCommand(null, android.app.Service.START_FLAG_RETRY, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
