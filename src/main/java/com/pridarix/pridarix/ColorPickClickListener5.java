package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import dialog.ColorDialogs;
import dialog.ColorTarget;

class ColorPickClickListener5 implements View.OnClickListener {
   ColorPickClickListener5(CircularGauge ce, TextView v, Activity a, ColorTarget c) {
      parent = ce; colorView = v; activity = a; callback = c;
   }
   final CircularGauge parent;
   final TextView colorView;
   final Activity activity;
   final ColorTarget callback;
   @Override
   public void onClick(View view) {
      // The swatch background must be a ColorDrawable or the cast fails. With no background, no
      // dialog is shown.
      ColorDrawable drawable = (ColorDrawable)colorView.getBackground();
      if (drawable != null) {
         // The swatch's current colour becomes the dialog's initial colour.
         final int defColor = drawable.getColor();
         ColorDialogs.show(activity, callback, defColor, null, true);
      }
   }
}
