/*
 * Applies a colour picked in the colour dialog as the background of the target view, then asks the
 * change notifier to recompare, so the view's background doubles as the stored colour value.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.TextView;
import app.dialog.ColorPickerDialog2;


class SettingColorCallback implements ColorPickerDialog2 {
    final ResizableControlView owner;
    final TextView view;
    final  ChangeNotifier callback;
    SettingColorCallback(ResizableControlView controlView, TextView textView,
                                ChangeNotifier callback) {
        owner = controlView;
        view = textView;
        this.callback = callback;
    }
    public void onColorSelected(int color, View sourceView) {
        this.view.setBackgroundColor(color);
        callback.checkChanged();
    }
}
