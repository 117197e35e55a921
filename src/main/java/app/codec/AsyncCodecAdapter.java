/*
 * Builds thread names for codec work from a prefix and an ExoPlayer track type.
 */
package app.codec;

import com.google.android.exoplayer2.C;

public final class AsyncCodecAdapter {

    /**
     * Names a codec thread by its prefix and track type.
     */
    public static String threadName(int trackType, String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (trackType == C.TRACK_TYPE_AUDIO) {
            builder.append("Audio");
        } else if (trackType == C.TRACK_TYPE_VIDEO) {
            builder.append("Video");
        } else {
            // Any other track type keeps its number: prefix "P" with type n gives "PUnknown(n)".
            builder.append("Unknown(").append(trackType).append(")");
        }
        return builder.toString();
    }
}
