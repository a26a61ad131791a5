/*
 * Each click turns the icon preview by another 90 degrees. The angle is kept in the rotate
 * button's tag, and the image is redrawn from the path stored in the image view's tag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class RotateImageListener implements View.OnClickListener {

  final RefreshController owner;
  final ImageButton rotateButton;
  final ImageView iconImageView;
  final ChangeNotifier refresher;

  RotateImageListener(RefreshController owner,
                      ImageButton rotateButton,
                      ImageView iconImageView,
                      ChangeNotifier refresher) {
    this.owner = owner;
    this.rotateButton = rotateButton;
    this.iconImageView = iconImageView;
    this.refresher = refresher;
  }

  @Override
  public void onClick(View v) {
    // The tag must already hold an Integer; a missing tag makes the unboxing throw.
    int currentRot = (Integer) rotateButton.getTag();
    int newRot = currentRot + 90;
    // The angle cycles 0, 90, 180, 270 and back to 0, so 270 plus 90 wraps to 0 rather than
    // becoming 360.
    if (newRot >= 360) {
      newRot = 0;
    }
    GalleryImageUtils.showImage(iconImageView, (String) iconImageView.getTag(), newRot);
    rotateButton.setTag(Integer.valueOf(newRot));
    // The new angle is stored before the recheck, so the change notifier sees the rotated state.
    refresher.checkChanged();
  }
}
