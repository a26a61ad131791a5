package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Undo for an image property group: restores the saved state, then puts the restored image,
 * rotation and write value back into the fields.
 */
class RefreshClickListener implements View.OnClickListener {

    final PropsOwner owner;

    final ImageView imageView;

    final ImageButton imageButton;

    final EditText editText;

    final Button button;

    RefreshClickListener(PropsOwner aPropsRefreshable, ImageView aView, ImageButton aButton, EditText anEditText, Button aButton2) {
        this.owner = aPropsRefreshable;
        this.imageView = aView;
        this.imageButton = aButton;
        this.editText = anEditText;
        this.button = aButton2;
    }

    @Override
    public void onClick(View v) {
        // Must run first; the lines below read the restored owner fields.
        this.owner.undoState.restore();

        PropsActivity.instance.refreshProperties();

        // owner must also be a ColorSettingsView, or these casts throw.
        AnalyticsReporter.showImage(this.imageView, ((ColorSettingsView)(this.owner)).imageFile, ((ColorSettingsView)(this.owner)).rotation);
        this.imageButton.setTag(((ColorSettingsView)(this.owner)).rotation);
        this.editText.setText(this.owner.writeValue);
        // Nothing is left to undo, so the button is disabled.
        this.button.setEnabled(false);
    }
}
