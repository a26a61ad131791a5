/*
 * When a color preview is tapped, opens the color picker seeded with the preview's current
 * background color and hands colorTarget to the picker.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPreviewClickListener implements View.OnClickListener {
    final CircularGauge panel;
    final TextView preview;
    final Activity activity;
    final ColorPickerDialog2 colorTarget;

    @Override
    public void onClick(View view) {
        // The background must be a ColorDrawable; with no background, the tap does nothing.
        ColorDrawable backdrop = (ColorDrawable) this.preview.getBackground();

        if (backdrop != null) {
            int color = backdrop.getColor();

            ColorPickerDialog.show(this.activity, this.colorTarget, color, null, false);
        }
    }

    ColorPreviewClickListener(CircularGauge panel, TextView preview, Activity activity, ColorPickerDialog2 colorTarget) {
        this.panel = panel;
        this.preview = preview;
        this.activity = activity;
        this.colorTarget = colorTarget;
    }
}
