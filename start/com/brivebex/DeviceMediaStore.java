package com.brivebex;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * The device's media store in the start and the tests: Robolectric's own shadow answers every
 * image with a blank one; this one replaces it and shadows nothing, so the framework's
 * getBitmap reads the image the gallery gave from its content URI, as the phone does.
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {
}
