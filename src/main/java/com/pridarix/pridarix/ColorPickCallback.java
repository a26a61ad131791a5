package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;

import dialog.ColorTarget;

class ColorPickCallback implements ColorTarget {
    final ChangeListener owner;
    final PropGroupsEditor middleman;
    final TextView colorView;

    @Override
    public void onColorPicked(int pickedColor, View targetView) {
        colorView.setBackgroundColor(pickedColor);
        owner.notifyChanged();
    }

    ColorPickCallback(PropGroupsEditor parent, TextView target, ChangeListener listener) {
        middleman = parent;
        colorView = target;
        owner = listener;
    }
}
