/*
 * Supplies the GIF decoder with bitmaps and work arrays without any reuse. Each request allocates
 * a new object, a released bitmap is recycled at once, and released arrays are left for the
 * garbage collector.
 */
package com.pridarix.pridarix;

import android.graphics.Bitmap;
import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * Keeps no pool: obtain makes a new bitmap, and arrays are plain new ones.
 */
class BitmapPoolAdapter implements GifDecoder.BitmapProvider {

    final ImageOverlayProp owner;

    BitmapPoolAdapter(ImageOverlayProp owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config bitmapConfig) {
        return Bitmap.createBitmap(width, height, bitmapConfig);
    }

    @Override
    public void release(Bitmap bitmap) {
        // After this call the decoder must not draw from or read this bitmap again, because
        // recycle frees its pixel memory.
        bitmap.recycle();
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @Override
    public void release(byte[] bytes) {
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    @Override
    public void release(int[] array) {
    }
}
