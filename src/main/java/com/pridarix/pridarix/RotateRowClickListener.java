/*
 * Rotates a row's image 90 degrees when its rotate button is clicked, then triggers the change
 * check. The row is reached through the clicked view's parent. The rotation is read from the
 * rotate button's tag and the image path from the image view's tag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class RotateRowClickListener implements View.OnClickListener {
    final ChangeNotifier owner;
    final ImageStatesControl refresher;

    @Override
    public void onClick(View viewRef) {
        refresher.application.getPropsActivity().hideKeyboard();

        // The clicked view must sit directly inside the row that holds imgView and btnRotate, or
        // the lookups return null.
        View itemContainer = (View) viewRef.getParent();
        ImageView imageView = (ImageView) itemContainer.findViewById(R.id.imgView);
        ImageButton rotateButton = (ImageButton) itemContainer.findViewById(R.id.btnRotate);

        // rotate in 90 degree steps, wrapping back to 0
        int imageRotation = ((Integer) rotateButton.getTag()).intValue() + 90;
        // 270 + 90 = 360 resets to 0, and any stored value of 270 or more wraps to 0 as well.
        if (imageRotation >= 360) {
            imageRotation = 0;
        }

        GalleryImageUtils.showImage(imageView, (String) imageView.getTag(), imageRotation);
        // The new rotation is stored before checkChanged so the change check sees it.
        rotateButton.setTag(Integer.valueOf(imageRotation));

        owner.checkChanged();
    }

    RotateRowClickListener(ImageStatesControl panelRefresher, ChangeNotifier listener) {
        refresher = panelRefresher;
        owner = listener;
    }
}
