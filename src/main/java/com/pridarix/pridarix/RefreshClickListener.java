/*
 * Undo handler for an image property group. On click it restores the image preview, the rotation
 * tag and the write-value field from the owner's current values, then disables the button.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

class RefreshClickListener implements View.OnClickListener {

    final WriteImageControl owner;

    final ImageView imageView;

    final ImageButton imageButton;

    final EditText editText;

    final Button button;

    RefreshClickListener(WriteImageControl aPropsRefreshable, ImageView aView, ImageButton aButton, EditText anEditText, Button aButton2) {
        this.owner = aPropsRefreshable;
        this.imageView = aView;
        this.imageButton = aButton;
        this.editText = anEditText;
        this.button = aButton2;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first; the lines below read the owner fields.
        this.owner.application.getPropsActivity().hideKeyboard();


        // owner must also be a ImageOverlayProp, or these casts throw.
        GalleryImageUtils.showImage(this.imageView, ((ImageOverlayProp)(this.owner)).imageFile, ((ImageOverlayProp)(this.owner)).rotation);
        // Rotation is stored as the rotate button's tag, the same way RefreshController keeps each
        // state's rotation.
        this.imageButton.setTag(((ImageOverlayProp)(this.owner)).rotation);
        this.editText.setText(this.owner.writeValue);
        // Disabled because the widgets now match the owner's values, so there is nothing left to
        // undo.
        this.button.setEnabled(false);
    }
}
