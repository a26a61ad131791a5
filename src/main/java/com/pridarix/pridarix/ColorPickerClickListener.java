/*
 * Click handler that opens a color picker preset to the color currently shown as the background of
 * a text view, passing the given picker dialog through to ColorPickerDialog.show.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickerClickListener implements View.OnClickListener {
    final ResizableControlView owner;
    final TextView colorView;
    final Activity activity;
    final ColorPickerDialog2 colorDialog;

    @Override
    public void onClick(View v) {
        Drawable drawable = colorView.getBackground();
        // A view with no background makes the click do nothing, and the background must be a
        // ColorDrawable for the cast to succeed.
        if (drawable != null) {
            int color = ((ColorDrawable) drawable).getColor();
            ColorPickerDialog.show(activity, colorDialog, color, null, true);
        }
    }

    ColorPickerClickListener(ResizableControlView colorSettings, TextView textView, Activity activity, ColorPickerDialog2 dialog) {
        owner = colorSettings;
        colorView = textView;
        this.activity = activity;
        colorDialog = dialog;
    }
}
