package com.pridarix.pridarix;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import dialog.ColorDialogs;
import dialog.ColorTarget;

class ColorSwatchClickListener implements View.OnClickListener {
    final TrendControl owner;
    final TextView textView;
    final Activity activity;
    final ColorTarget colorTarget;

    @Override
    public void onClick(View v) {
        // Starts the dialog at the swatch's color. With no background, nothing happens. Other
        // drawable types throw on the cast.
        ColorDrawable cd = (ColorDrawable) textView.getBackground();
        if (cd != null) {
            int i = cd.getColor();
            ColorDialogs.show(activity, colorTarget, i, null, true);
        }
    }

    ColorSwatchClickListener(TrendControl owner, TextView textView, Activity activity, ColorTarget colorTarget) {
        this.owner = owner;
        this.textView = textView;
        this.activity = activity;
        this.colorTarget = colorTarget;
    }
}
