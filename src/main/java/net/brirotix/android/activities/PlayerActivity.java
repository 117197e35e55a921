/*
 * Shows the audio's title, album and poster, and talks to PlayerService through two local
 * broadcasts. dataReceiver takes the service's state, duration and position and updates the
 * button, seek bar and times; sendAction sends numbered commands. onCreate starts playback through
 * a posted PlayerStartRunnable when the service is absent or holds other audio; otherwise it only
 * shows the current play state. Seeking writes the target position to a static field on the
 * service before sending the seek command.
 */
package net.brirotix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sinarostami.toolbar.Toolbar;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import app.core.SessionActivity;
import app.listeners.PlayerStartRunnable;
import config.AppSettings;

import net.brirotix.android.R;
import net.brirotix.android.services.PlayerService;
import net.brirotix.android.ui.IranSansTextViewNormal;

/**
 * The player's screen: shows the audio and its progress, and sends the controls to PlayerService.
 */
public class PlayerActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points to this screen.
     */
    public static PlayerActivity instance;

    public IranSansTextViewNormal positionText, durationText;
    public ImageView playPauseButton;
    public SeekBar seekBar;

    /**
     * What the service reports: 1 a state change (with the duration once ready), 2 playing or
     * paused, 3 the position every second.
     */
    public final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            // Type 2 carries isPlaying; a missing extra shows the play icon.
            if (type == 2) {
                playPauseButton.setImageResource(intent.getBooleanExtra("isPlaying", false)
                        ? R.drawable.ic_pause : R.drawable.ic_play);
            }
            // Checked for every type, so any message with a positive duration resets the bar's
            // maximum and the total time.
            if (intent.hasExtra("duration") && intent.getLongExtra("duration", 0) > 0) {
                // The millisecond duration is narrowed to int for the seek bar, which uses the
                // same unit for position.
                seekBar.setMax((int) intent.getLongExtra("duration", 0));
                durationText.setText(formatTime(intent.getLongExtra("duration", 0)));
            }
            if (type == 3) {
                seekBar.setProgress((int) intent.getLongExtra("position", 0));
                positionText.setText(formatTime(intent.getLongExtra("position", 0)));
            }
        }
    };

    public static String formatTime(long millis) {
        // Leftover milliseconds are dropped: 125400 ms gives 125 s, shown as 02:05. Minutes are
        // never turned into hours, so 5400000 ms shows as 90:00.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        instance = this;
        Intent intent = getIntent();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        ((IranSansTextViewNormal) findViewById(R.id.txtTitle)).setText(intent.getStringExtra("title"));
        ((IranSansTextViewNormal) findViewById(R.id.txtAlbumTitle)).setText(intent.getStringExtra("albumTitle"));
        String poster = intent.getStringExtra("posterUrl");
        // Only a non-empty poster url is loaded.
        if (poster != null && poster.length() > 0) {
            Picasso.get().load(poster).into((ImageView) findViewById(R.id.imgPoster), null);
        }
        positionText = findViewById(R.id.txtPosition);
        durationText = findViewById(R.id.txtDuration);
        playPauseButton = findViewById(R.id.btnPlayPause);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.btnForward).setOnClickListener(this);
        findViewById(R.id.btnBackward).setOnClickListener(this);
        // Registered before playback is started below, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver,
                new IntentFilter("net.brirotix.android.services.PLAYER_DATA_RECEIVER"));

        // Another audio than the one the service holds is played from its start.
        if (AppSettings.shouldLoadNewAudio) {
            // The flag is cleared as soon as it is read, so only this opening of the screen stops
            // the service.
            AppSettings.shouldLoadNewAudio = false;
            stopService(new Intent(this, PlayerService.class));
        }
        // Starts playback only when no service exists or its url list lacks this audio; otherwise
        // the button just shows the live play state.
        if (PlayerService.instance == null || !PlayerService.instance.audioUrls.contains(intent.getStringExtra("audioUrl"))) {
            // Posting defers the start until after onCreate returns on the main thread.
            new Handler(getMainLooper()).post(new PlayerStartRunnable(this, intent.getStringExtra("audioUrl"),
                    intent.getStringExtra("title"), intent.getStringExtra("previewImage"), intent.getStringExtra("albumTitle")));
        } else {
            playPauseButton.setImageResource(PlayerService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    /**
     * Sends a command: 3 seek to PlayerService.playbackPosition, 4 play or pause, 5 forward 15 s,
     * 6 back 15 s.
     */
    public final void sendAction(int type) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("net.brirotix.android.services.PLAYER_ACTION_RECEIVER").putExtra("type", type));
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons send nothing.
        switch (v.getId()) {
            case R.id.btnPlayPause:
                sendAction(4);
                break;
            case R.id.btnForward:
                sendAction(5);
                break;
            case R.id.btnBackward:
                sendAction(6);
                break;
        }
    }

    /**
     * Dragging sends nothing; the seek happens once the finger lifts.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The position must be stored before the broadcast, since command 3 tells the service to
        // seek to this field.
        PlayerService.playbackPosition = bar.getProgress();
        sendAction(3);
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        finish();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
