/*
 * Supplies a new HandlerThread on each call, named by AsyncCodecAdapter.threadName from the track
 * id and the queueing-thread prefix.
 */
package app.codec;

import android.os.HandlerThread;

import com.google.common.base.Supplier;

public final class QueueingThreadFactory implements Supplier {
    public final int trackId;

    @Override
    public final Object get() {
        return new HandlerThread(
                AsyncCodecAdapter.threadName(trackId, "ExoPlayer:MediaCodecQueueingThread:"));
    }

    public QueueingThreadFactory(int trackId) {
        this.trackId = trackId;
    }
}
