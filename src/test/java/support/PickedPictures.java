/*
 * A Robolectric shadow: once registered, MediaStore.Images.Media.getBitmap decodes the real bytes
 * the content resolver opens for the uri.
 */
package support;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host hands out a blank picture for every picked image; this reads the picked file, as a
 * device does, so that a picture's own pixels reach the server.
 */
@Implements(MediaStore.Images.Media.class)
public class PickedPictures {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed after decoding; undecodable bytes give null from decodeStream.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
