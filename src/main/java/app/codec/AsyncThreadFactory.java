/*
 * Supplies a new HandlerThread on each call, named by AsyncCodecAdapter.threadName from the track
 * id and the async-adapter prefix.
 */
package app.codec;

import android.os.HandlerThread;

import com.google.common.base.Supplier;

public final class AsyncThreadFactory implements Supplier {
    public final int trackId;

    @Override
    public final Object get() {
        return new HandlerThread(
                AsyncCodecAdapter.threadName(trackId, "ExoPlayer:MediaCodecAsyncAdapter:"));
    }

    public AsyncThreadFactory(int trackId) {
        this.trackId = trackId;
    }
}
