/*
 * Click handler that opens the colour picker seeded with the swatch's current background colour
 * and passes colorTarget to the dialog.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickClickListener4 implements View.OnClickListener {

    final TextFormatProp owner;

    final TextView swatch;

    final Activity activity;

    final ColorPickerDialog2 colorTarget;

    ColorPickClickListener4(TextFormatProp aInstance, TextView aSwatch, Activity aActivity, ColorPickerDialog2 aColorTarget) {
        owner = aInstance;
        swatch = aSwatch;
        activity = aActivity;
        colorTarget = aColorTarget;
    }

    @Override
    public void onClick(View v) {

        // The cast needs a ColorDrawable background; if the swatch has no background, the click
        // does nothing.
        ColorDrawable e = (ColorDrawable) swatch.getBackground();

        if (e != null) {
            int bgColor = e.getColor();
            ColorPickerDialog.show(activity, colorTarget, bgColor, null, true);
        }
    }

}
