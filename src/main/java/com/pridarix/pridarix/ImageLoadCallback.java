/*
 * Path callback that loads the chosen path into the owning listener's image view. If loading
 * fails, it shows an out-of-memory message; if it succeeds, it tags the button with 0 and asks the
 * tracker to re-check for changes.
 */
package com.pridarix.pridarix;

import android.content.Context;

import app.dialog.MessageDialog;
import app.dialog.PathCallback;

class ImageLoadCallback implements PathCallback {
    final ShowDialogClickListener owner;

    ImageLoadCallback(ShowDialogClickListener owner1){
        this.owner = owner1;
    }

    @Override
    public void onPathSelected(String fullPath){
        String uripath = fullPath;
        boolean imageok = true;
        if (!GalleryImageUtils.showImage(owner.image, uripath, 0)){
            imageok = false;
            Context ctx = owner.activity;
            MessageDialog messagedialog = new MessageDialog(ctx, ctx.getString(R.string.out_of_memory), owner.activity.getString(R.string.image_too_big), null);
            messagedialog.show();
        }
        // Only a successful load changes the tag and reports a change; a failed one leaves the
        // previous tag and image state as they were.
        if (imageok){
            owner.button.setTag(Integer.valueOf(0));
            owner.tracker.checkChanged();
        }
    }
}
