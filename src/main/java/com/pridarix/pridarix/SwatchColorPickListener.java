/*
 * Click handler that opens the color picker dialog, starting from the swatch's current background
 * color. The picked color is delivered to the stored ColorPickerDialog2 callback, not handled
 * here.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class SwatchColorPickListener implements View.OnClickListener{
    final CircularGauge owner;
    final TextView swatch;
    final Activity activity;
    final ColorPickerDialog2 callback;

    SwatchColorPickListener(CircularGauge owner1, TextView swatch1, Activity activity1, ColorPickerDialog2 callback1){
        this.owner = owner1;
        this.swatch = swatch1;
        this.activity = activity1;
        this.callback = callback1;
    }

    @Override
    public void onClick(View view){
        // The background must be a ColorDrawable for the cast; when the swatch has no background,
        // the click is ignored.
        ColorDrawable bgdrawable = (ColorDrawable)swatch.getBackground();
        if (bgdrawable != null){
            int currentclr = bgdrawable.getColor();
            ColorPickerDialog.show(activity, callback, currentclr, null, true);
        }
    }
}
