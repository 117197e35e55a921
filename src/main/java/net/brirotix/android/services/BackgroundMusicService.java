/*
 * Plays one bundled audio resource as a started service. Each start command frees any earlier
 * player and starts the resource from its beginning. Destroying the service, or removing the app's
 * task, stops and frees the player.
 */
package net.brirotix.android.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import net.brirotix.android.R;

public class BackgroundMusicService extends Service {

    public MediaPlayer player = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (player != null)
                if (player.isPlaying()) {
                    player.stop();
                    player.release();
                } else player.release();

            // A fresh player is built on every start, so a repeated start command restarts the
            // track rather than resuming it.
            player = MediaPlayer.create(this, R.raw.back_music);
            player.start();
        } catch (Exception ignored) {}

        // If the system kills the service, it restarts it with the last intent, which starts the
        // music again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // stopSelf leads to onDestroy, which stops and frees the player.
        stopSelf();
    }
}
