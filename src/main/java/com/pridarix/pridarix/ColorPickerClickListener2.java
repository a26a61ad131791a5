/*
 * Opens the color picker for a circular gauge setting, starting from the color shown as the swatch
 * view's background; the chosen color goes to the given ColorPickerDialog2 target.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickerClickListener2 implements View.OnClickListener {
    final CircularGauge owner;
    final TextView swatchView;
    final Activity activity;
    final ColorPickerDialog2 colorTarget;

    @Override
    public void onClick(View v) {
        // The background must be a ColorDrawable, or the cast throws; with no background at all
        // the click does nothing.
        ColorDrawable cd = (ColorDrawable)swatchView.getBackground();
        if (cd != null) {
            int i = cd.getColor();
            ColorPickerDialog.show(activity, colorTarget, i, null, true);
        }
    }

    ColorPickerClickListener2(CircularGauge owner, TextView swatchView, Activity activity, ColorPickerDialog2 colorTarget) {
        this.owner = owner;
        this.swatchView = swatchView;
        this.activity = activity;
        this.colorTarget = colorTarget;
    }
}
