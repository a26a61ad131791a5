/*
 * Opens a color picker seeded with the current plot color. From the clicked view it goes to the
 * parent, finds the color swatch there, reads its background color and passes the swatch to the
 * dialog.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickClickListener implements View.OnClickListener {
    final Activity activity;
    final ColorPickerDialog2 colorListener;
    final PropGroupsEditor owner;

    ColorPickClickListener(PropGroupsEditor propGroupsEditor, Activity activity1, ColorPickerDialog2 colorChangeListener) {
        owner = propGroupsEditor;
        activity = activity1;
        colorListener = colorChangeListener;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must sit directly inside a RelativeLayout that also holds the swatch,
        // or this cast fails.
        RelativeLayout parent = (RelativeLayout) view.getParent();
        View target = (View) parent.findViewById(R.id.vwPlotColor);
        // The method stops quietly if the parent has no swatch or the swatch has no background.
        if (target == null)
            return;
        // The cast needs a plain color background on the swatch.
        ColorDrawable drawable = (ColorDrawable) target.getBackground();
        if (drawable == null)
            return;
        int backgroundColor = drawable.getColor();
        ColorPickerDialog.show(activity, colorListener, backgroundColor, target, true);
    }
}
