/*
 * Turns the shown image a further 90 degrees on each click, keeps the angle in the rotate button's
 * tag, and rechecks unsaved changes.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class RotateImageClickListener2 implements View.OnClickListener {
    final ChangeNotifier tracker;
    final ImageView image;
    final RefreshController owner;
    final ImageButton rotateButton;

    RotateImageClickListener2(RefreshController refreshController, ImageButton imageButton, ImageView imageView, ChangeNotifier changeListener) {
        owner = refreshController;
        rotateButton = imageButton;
        image = imageView;
        tracker = changeListener;
    }

    @Override
    public void onClick(View view) {
        // Angles cycle through 0, 90, 180 and 270, then back to 0. The tag must already hold an
        // Integer.
        int newRotation = ((int) rotateButton.getTag()) + 90;
        if (newRotation >= 360)
            newRotation = 0;
        GalleryImageUtils.showImage(image, (String) image.getTag(), newRotation);
        // The new angle is stored after the image is drawn, and the snapshot trackers read it from
        // this tag.
        rotateButton.setTag(newRotation);
        tracker.checkChanged();
    }
}
