package app.codec;

public final class AsyncCodecAdapter {

    /**
     * Names a codec thread by its prefix and track type: 1 is audio, 2 is video.
     */
    public static String threadName(int trackType, String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (trackType == 1) {
            builder.append("Audio");
        } else if (trackType == 2) {
            builder.append("Video");
        } else {
            builder.append("Unknown(").append(trackType).append(")");
        }
        return builder.toString();
    }
}
