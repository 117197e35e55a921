package output;

/**
 * Where a Renderer writes the samples of the track it prepares.
 */
public interface TrackSink {
}
