package com.pridarix.pridarix;

import app.dialog.MessageDialog;
import app.dialog.PathCallback;

class ImageControlPathCallback implements PathCallback {
	final ColorPickClickListener3 listener;

    @Override
    public void onPathSelected(String imageFile) {
        // On success the rotation resets to 0. The button is enabled if the preview's image
        // differs from the owner's or the rotation changed.
        if (GalleryImageUtils.showImage(this.listener.preview, imageFile, 0)) {
        	listener.owner.rotation2 = 0;
            this.listener.button.setEnabled(!this.listener.owner.imageFile.equals(this.listener.preview.getTag()) || this.listener.owner.rotation2!=this.listener.owner.rotation);
        } else {
            // If loading fails, the owner's image and the button are left untouched.
            new MessageDialog(this.listener.activity, this.listener.activity.getString(R.string.out_of_memory), this.listener.activity.getString(R.string.image_too_big), null).show();
        }
    }

    ImageControlPathCallback(ColorPickClickListener3 colorPickClickListener) {
        listener = colorPickClickListener;
    }
}
