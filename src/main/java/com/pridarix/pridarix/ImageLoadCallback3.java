/*
 * Receives a chosen image path and shows it in the image view with no rotation. On success it
 * resets the rotate button's stored angle and asks the change listener to recompare the form; if
 * the image is too large for memory it shows an error dialog instead.
 */
package com.pridarix.pridarix;

import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.PathCallback;
import app.dialog.MessageDialog;

class ImageLoadCallback3 implements PathCallback {
    final RotateImageClickListener owner;
    final ImageView imageView;
    final ImageButton button;
    ImageLoadCallback3(RotateImageClickListener listener, ImageView imageView,
                              ImageButton imageButton) {
        owner = listener;
        this.imageView = imageView;
        button = imageButton;
    }

    public void onPathSelected(String path) {
        if (GalleryImageUtils.showImage(this.imageView, path, 0)) {
            // The button's tag holds the current rotation, so it is reset to match the 0 passed to
            // showImage.
            this.button.setTag(Integer.valueOf(0));
            owner.changeListener.checkChanged();
            return;
        }
        // showImage returns false only on OutOfMemoryError, hence the too-big message.
        new MessageDialog(owner.activity,
                this.owner.activity.getString(R.string.out_of_memory),
                this.owner.activity.getString(R.string.image_too_big), null).show();
    }
}
