/*
 * Opens the color picker seeded with the swatch's current background color and hands the chosen
 * color to the given dialog callback.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;

class ColorPickClickListener5 implements View.OnClickListener {
   ColorPickClickListener5(CircularGauge ce, TextView v, Activity a, ColorPickerDialog2 c) {
      parent = ce; colorView = v; activity = a; callback = c;
   }
   final CircularGauge parent;
   final TextView colorView;
   final Activity activity;
   final ColorPickerDialog2 callback;
   @Override
   public void onClick(View view) {
      ColorDrawable drawable = (ColorDrawable)colorView.getBackground();
      // When the swatch has no background, the click does nothing.
      if (drawable != null) {
         final int defColor = drawable.getColor();
         ColorPickerDialog.show(activity, callback, defColor, null, true);
      }
   }
}
