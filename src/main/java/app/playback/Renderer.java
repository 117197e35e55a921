/*
 * Abstract renderer that subclasses prepare against a TrackSink; duration is -1 unless overridden.
 */
package app.playback;

import com.google.android.exoplayer2.trackselection.TrackSelection;

import output.TrackSink;

public abstract class Renderer {
    public abstract void prepare(TrackSink stream);

    public long getDurationUs() {
        return -1;
    }

    public abstract TrackSelection getTrackSelection();
}
