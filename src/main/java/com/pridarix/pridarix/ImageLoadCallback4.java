/*
 * Shows the picked image in the owner's image view, resets the button tag to 0 and reports a
 * change. When showImage fails, an out-of-memory message dialog appears instead.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog;
import app.dialog.PathCallback;

class ImageLoadCallback4 implements PathCallback {
   ImageLoadCallback4(ImageClickListener e) {
      owner = e;
   }

   final ImageClickListener owner;
   @Override
   public void onPathSelected(String path) {
      if (GalleryImageUtils.showImage(owner.imageView, path, 0)) {
         owner.button.setTag(0);
         owner.listener.checkChanged();
      } else {
         // out of memory
         MessageDialog dlg = new MessageDialog(owner.activity, owner.activity.getString(R.string.out_of_memory),
            owner.activity.getString(R.string.image_too_big), null);
         dlg.show();
      }
   }
}
