/*
 * Forwards MediaCodec frame-rendered events to a renderer callback, passing on only the
 * presentation time.
 */
package app.codec;

import android.media.MediaCodec;

import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;

import video.VideoRenderer;

public final class FrameRenderListener implements MediaCodec.OnFrameRenderedListener {
    public final AsyncCodecAdapter adapter;
    public final MediaCodecAdapter.OnFrameRenderedListener listener;

    public FrameRenderListener(AsyncCodecAdapter adapter, MediaCodecAdapter.OnFrameRenderedListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * The codec and nanoTime arguments are dropped, and the stored listener is cast to
     * VideoRenderer.RenderedFrameCallback, so a listener of any other type fails with
     * ClassCastException here.
     */
    @Override
    public void onFrameRendered(MediaCodec mediaCodec, long presentationTimeUs, long nanoTime) {
        ((VideoRenderer.RenderedFrameCallback) listener).onFrameRendered(presentationTimeUs);
    }
}
