package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

class ExportImageListener implements View.OnClickListener {

    final ImageControl owner;

    final ImageView imageView;

    final Button saveButton;

    ExportImageListener(ImageControl aInstance, ImageView aImageView, Button aButton) {
        owner = aInstance;
        imageView = aImageView;
        saveButton = aButton;
    }

    @Override
    public void onClick(View v) {
        // Shows the stored image file at its stored rotation, drops the pending rotation, then disables the save button.
        GalleryImageUtils.showImage(imageView, owner.imageFile, owner.rotation);
        owner.rotation2 = owner.rotation;
        saveButton.setEnabled(false);
    }

}
