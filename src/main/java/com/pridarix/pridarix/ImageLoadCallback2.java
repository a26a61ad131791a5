/*
 * Receives the path picked in a file dialog and shows that image in the owner's image view with
 * rotation 0. On success, the image button's tag is reset to 0 to match, and the change notifier
 * rechecks the form. If showImage reports failure, a dialog says the image is too big for memory.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog;
import app.dialog.PathCallback;

class ImageLoadCallback2 implements PathCallback {

    final ShowDialogClickListener2 owner;

    ImageLoadCallback2(ShowDialogClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPathSelected(String absolutePath) {
        boolean ok = GalleryImageUtils.showImage(owner.imageView, absolutePath, 0);
        if (ok) {
            owner.imageButton.setTag(Integer.valueOf(0));
            owner.refresher.checkChanged();
        } else {
            new MessageDialog(owner.activity,
                    owner.activity.getString(R.string.out_of_memory),
                    owner.activity.getString(R.string.image_too_big),
                    null).show();
        }
    }
}
