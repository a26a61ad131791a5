/*
 * Opens the color picker for a property group setting, seeded with the color currently painted as
 * the text view's background; the result is delivered to the supplied ColorPickerDialog2 target.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorSwatchClickListener implements View.OnClickListener {
    final PropGroupsEditor owner;
    final TextView textView;
    final Activity activity;
    final ColorPickerDialog2 colorTarget;

    @Override
    public void onClick(View v) {
        // A non-ColorDrawable background makes the cast throw; a null background leaves the click
        // without effect.
        ColorDrawable cd = (ColorDrawable) textView.getBackground();
        if (cd != null) {
            int i = cd.getColor();
            ColorPickerDialog.show(activity, colorTarget, i, null, true);
        }
    }

    ColorSwatchClickListener(PropGroupsEditor owner, TextView textView, Activity activity, ColorPickerDialog2 colorTarget) {
        this.owner = owner;
        this.textView = textView;
        this.activity = activity;
        this.colorTarget = colorTarget;
    }
}
