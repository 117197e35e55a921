/*
 * Defers starting playback. When run, it hands the stored media id, title, subtitle and URL to
 * PlayerService.start. The poster URL is read from the activity's launching intent only at that
 * moment, not when the runnable is built.
 */
package app.listeners;

import net.brirotix.android.activities.PlayerActivity;
import net.brirotix.android.services.PlayerService;

public final class PlayerStartRunnable implements Runnable {

    public final PlayerActivity activity;

    public final String mediaId;

    public final String title;

    public final String subtitle;

    public final String url;

    public PlayerStartRunnable(PlayerActivity activity, String mediaId, String title, String subtitle, String url) {

        this.activity = activity;

        this.mediaId = mediaId;

        this.title = title;

        this.subtitle = subtitle;

        this.url = url;
    }

    @Override
    public final void run() {

        // getStringExtra gives null if the intent has no "posterUrl" extra.
        PlayerService.start(activity, mediaId, title, activity.getIntent().getStringExtra("posterUrl"), subtitle, url);
    }
}
