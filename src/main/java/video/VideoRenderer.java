/*
 * A holder class for a nested listener type for rendered video frames.
 */
package video;

import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;

public final class VideoRenderer {

    /**
     * A frame listener that only needs the presentation time of each rendered frame.
     */
    public interface RenderedFrameCallback extends MediaCodecAdapter.OnFrameRenderedListener {
        /**
         * Overload beside the inherited callback, taking only the presentation time.
         */
        void onFrameRendered(long presentationTimeUs);
    }
}
