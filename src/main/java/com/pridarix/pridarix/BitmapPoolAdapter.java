package com.pridarix.pridarix;

import android.graphics.Bitmap;
import bitmap.BitmapProvider;

/**
 * Provides no pooled bitmaps: obtain always returns null.
 */
class BitmapPoolAdapter implements BitmapProvider {

    final ImageOverlayProp owner;

    BitmapPoolAdapter(ImageOverlayProp owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config bitmapConfig) {
        return null;
    }

    @Override
    public void release(Bitmap bitmap) {
        // After recycle() the bitmap must not be drawn or used again.
        bitmap.recycle();
    }
}
