package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

class ReloadClickListener implements View.OnClickListener {

    final IncreaseImageControl owner;

    final ImageView imageView;

    final ImageButton imageButton;

    final EditText stateField;

    final EditText valueField;

    final EditText rotationField;

    final Button button;

    ReloadClickListener(IncreaseImageControl aColorSettingsNumber, ImageView aView, ImageButton aButton, EditText aSomeText, EditText aSomeText2, EditText someText3, Button someButton) {
        this.owner = aColorSettingsNumber;
        this.imageView = aView;
        this.imageButton = aButton;
        this.stateField = aSomeText;
        this.valueField = aSomeText2;
        this.rotationField = someText3;
        this.button = someButton;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first; the fields below are refilled from the owner's values.
        this.owner.application.getPropsActivity().hideKeyboard();

        GalleryImageUtils.showImage(this.imageView, this.owner.imageFile, this.owner.rotation);
        this.imageButton.setTag(this.owner.rotation);
        // The field names do not match what they show: stateField is the increment, valueField
        // the maximum and rotationField the minimum.
        this.stateField.setText(GalleryImageUtils.formatNumber(this.owner.incrementStep));
        this.valueField.setText(GalleryImageUtils.formatNumber(this.owner.maxValue));
        this.rotationField.setText(GalleryImageUtils.formatNumber(this.owner.minValue));
        this.button.setEnabled(false);
    }
}
