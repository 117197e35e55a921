/*
 * Checks small helper types directly, each test building its own instances with no shared state.
 * The tests cover lazy caching, pair and result equality, packed versions, map helpers, codec
 * thread naming, frame callbacks, a renderer default and annotation retention. Robolectric runs
 * them because HandlerThread and the codec types need Android classes.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.HandlerThread;

import app.codec.AsyncThreadFactory;
import app.codec.FrameRenderListener;
import app.codec.QueueingThreadFactory;
import app.playback.Renderer;
import app.util.MapUtilsKt;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import descriptor.FieldDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import na.r;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import output.TrackSink;
import video.VideoRenderer;

@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

    @Test
    public void lazyComputesOnceAndRetriesAfterAThrow() {
        AtomicInteger calls = new AtomicInteger();
        Lazy<String> lazy = new Lazy<>(() -> {
            // Only the first call throws, so the value stays uncomputed and the next getValue runs
            // the initializer again.
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("first");
            }
            return "value" + calls.get();
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        try {
            lazy.getValue();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The second attempt sets calls to 2 and gives "value2", which is then cached.
        assertEquals("value2", lazy.getValue());
        assertEquals("value2", lazy.getValue());
        assertEquals("value2", lazy.toString());
        // Exactly two initializer calls prove the later getValue and toString read the cached
        // value.
        assertEquals(2, calls.get());
        // The initializer reference is dropped once a value has been computed.
        assertNull(lazy.initializer);
    }

    @Test
    public void pairComparesNullableComponents() {
        assertEquals(new Pair<>(null, null), new Pair<>(null, null));
        // Null components add 0 to the hash.
        assertEquals(0, new Pair<>(null, null).hashCode());
        assertEquals(new Pair<>("a", 1).hashCode(), new Pair<>("a", 1).hashCode());
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        assertEquals("(a, null)", new Pair<>("a", null).toString());
    }

    @Test
    public void resultGivesTheFailuresException() {
        IllegalStateException e = new IllegalStateException();
        // Only a Failure yields an exception; any other value, null included, counts as a success.
        assertSame(e, Result.exceptionOrNull(new Result.Failure(e)));
        assertNull(Result.exceptionOrNull("success"));
        assertNull(Result.exceptionOrNull(null));
        // Two Failures are equal when they wrap the same exception.
        assertEquals(new Result.Failure(e), new Result.Failure(e));
    }

    @Test
    public void versionPacksAndPrints() {
        assertEquals("1.6.21", Version.CURRENT.toString());
        // One byte per part: 1<<16 is 65536 and 6<<8 is 1536; plus 21 that gives 67093.
        assertEquals((1 << 16) + (6 << 8) + 21, Version.CURRENT.build);
        assertEquals(0, Version.CURRENT.compareTo(new Version()));
        assertEquals(Version.CURRENT, new Version());
    }

    @Test
    public void missingValueIsANullPointer() {
        try {
            // Catching NullPointerException shows MissingValueException is one; otherwise the
            // exception would escape and fail the test.
            throw new MissingValueException("x");
        } catch (NullPointerException e) {
            assertEquals("x", e.getMessage());
        }
    }

    @Test
    public void fieldDescriptorUsesNameAndProperties() {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(String.class, "p");
        FieldDescriptor descriptor = new FieldDescriptor("name", properties);
        // A null third argument equals the two-argument form, and a copied map compares by
        // content.
        assertEquals(descriptor, new FieldDescriptor("name", new HashMap<>(properties), null));
        // The two descriptors share a name and differ only in properties.
        assertNotEquals(descriptor, FieldDescriptor.of("name"));
        assertEquals("FieldDescriptor{name=name, properties=[p]}", descriptor.toString());
    }

    @Test
    public void mapUtilsPutPairsAndToMap() {
        // The later "a" pair overwrites the value but keeps the key's first position: keys stay a,
        // b and a maps to 3.
        Map destination = MapUtilsKt.putPairs(
                Arrays.asList(new Pair<>("a", 1), new Pair<>("b", 2), new Pair<>("a", 3)),
                new LinkedHashMap());
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(destination.keySet().toArray()));
        assertEquals(3, destination.get("a"));
        assertTrue(MapUtilsKt.toMap(new HashMap()).isEmpty());
        assertEquals(Collections.singletonMap("k", "v"), MapUtilsKt.toMap(Collections.singletonMap("k", "v")));
        // A map with several entries copies to an equal map.
        Map copy = MapUtilsKt.toMap(destination);
        assertEquals(destination, copy);
        try {
            MapUtilsKt.toMap(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void codecThreadFactoriesNameNewThreads() {
        // The number chooses the name's suffix: 1 gives Audio, 2 gives Video and 7 gives
        // Unknown(7).
        HandlerThread audio = (HandlerThread) new AsyncThreadFactory(1).get();
        HandlerThread video = (HandlerThread) new QueueingThreadFactory(2).get();
        assertEquals("ExoPlayer:MediaCodecAsyncAdapter:Audio", audio.getName());
        assertEquals("ExoPlayer:MediaCodecQueueingThread:Video", video.getName());
        assertEquals("ExoPlayer:MediaCodecAsyncAdapter:Unknown(7)",
                ((HandlerThread) new AsyncThreadFactory(7).get()).getName());
        // get() creates the thread but does not start it.
        assertEquals(Thread.State.NEW, audio.getState());
    }

    @Test
    public void frameRenderListenerForwardsThePresentationTime() {
        AtomicLong rendered = new AtomicLong();
        VideoRenderer.RenderedFrameCallback callback = new VideoRenderer.RenderedFrameCallback() {
            @Override
            public void onFrameRendered(long presentationTimeUs) {
                rendered.set(presentationTimeUs);
            }

            @Override
            public void onFrameRendered(MediaCodecAdapter codec, long presentationTimeUs, long nanoTimeUs) {
            }
        };
        // Only the presentation time reaches the callback; the null codec and the 99 are not
        // passed on.
        new FrameRenderListener(null, callback).onFrameRendered(null, 1234L, 99L);
        assertEquals(1234L, rendered.get());
    }

    @Test
    public void rendererDurationIsUnknownByDefault() {
        Renderer renderer = new Renderer() {
            @Override
            public void prepare(TrackSink stream) {
            }

            @Override
            public TrackSelection getTrackSelection() {
                return null;
            }
        };
        // A renderer that does not override getDurationUs reports -1.
        assertEquals(-1, renderer.getDurationUs());
    }

    /**
     * The interface exists only to carry parameter annotations for reflection.
     */
    interface PartApi {
        void upload(@r String part, @na.y String url);
    }

    @Test
    public void parameterAnnotationsAreKeptAtRuntime() throws Exception {
        Method method = PartApi.class.getDeclaredMethod("upload", String.class, String.class);
        // [0][0] is the first annotation on the first parameter; it is visible only if retained at
        // runtime, and its encoding() must be "binary".
        assertEquals("binary", ((r) method.getParameterAnnotations()[0][0]).encoding());
        // The second parameter's annotation must also be present at runtime.
        assertTrue(method.getParameterAnnotations()[1][0] instanceof na.y);
    }
}
