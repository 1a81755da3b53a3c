package com.brivebex;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's media store in the start and the tests (Robolectric's own answers
 * every image with a blank one): the image the gallery gave is read from its content URI, as the
 * phone reads it.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream image = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(image);
        }
    }
}
