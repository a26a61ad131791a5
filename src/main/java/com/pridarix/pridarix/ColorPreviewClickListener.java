package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import dialog.ColorTarget;

/**
 * Opens the colour picker seeded with the preview's current colour. The preview background must be
 * a ColorDrawable; with no background, nothing opens.
 */
class ColorPreviewClickListener implements View.OnClickListener {
    final CheckBoxOwner panel;
    final TextView preview;
    final Activity activity;
    final ColorTarget colorTarget;

    @Override
    public void onClick(View view) {
        ColorDrawable backdrop = (ColorDrawable) this.preview.getBackground();

        if (backdrop != null) {
            int color = backdrop.getColor();

            ColorPickerDialog.show(this.activity, this.colorTarget, color, null, false);
        }
    }

    ColorPreviewClickListener(CheckBoxOwner panel, TextView preview, Activity activity, ColorTarget colorTarget) {
        this.panel = panel;
        this.preview = preview;
        this.activity = activity;
        this.colorTarget = colorTarget;
    }
}
