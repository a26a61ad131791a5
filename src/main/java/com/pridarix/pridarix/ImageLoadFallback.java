/*
 * Receives the path picked in a file dialog and shows that image in imgLocalImage with rotation 0.
 * On success, btnUndo's tag is set to 0 and the form is rechecked for changes. If showImage
 * returns false, an out-of-memory dialog reports that the image is too big.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog;
import app.dialog.PathCallback;

class ImageLoadFallback implements PathCallback {

    final ImagePickerClickListener owner;

    ImageLoadFallback(ImagePickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPathSelected(String absolutePath) {
        boolean ok = GalleryImageUtils.showImage(owner.imgLocalImage, absolutePath, 0);
        if (ok) {
            owner.btnUndo.setTag(Integer.valueOf(0));
            owner.ref.checkChanged();
        } else {
            new MessageDialog(owner.activity,
                    owner.activity.getString(R.string.out_of_memory),
                    owner.activity.getString(R.string.image_too_big),
                    null).show();
        }
    }
}
