/*
 * Opens an AssetPickerDialog on click, after hiding the props activity's keyboard. The dialog
 * reports back through an ImageLoadFallback built on this listener, which holds the image view,
 * the undo button and the change notifier.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

class ImagePickerClickListener implements View.OnClickListener {
    final IncreaseImageControl channelSettings;
    final Activity activity;
    final ImageView imgLocalImage;
    final ImageButton btnUndo;
    final ChangeNotifier ref;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the picker opens.
        channelSettings.application.getPropsActivity().hideKeyboard();
        AssetPickerDialog dlg = new AssetPickerDialog(activity, new ImageLoadFallback(this));
        dlg.show();
    }

    /**
     * Stores references only. activity is the context the dialog is built on.
     */
    ImagePickerClickListener(IncreaseImageControl channelSettings, final Activity activity, ImageView imgLocalImage, ImageButton btnUndo, ChangeNotifier changeNotifier) {
        this.channelSettings = channelSettings;
        this.activity = activity;
        this.imgLocalImage = imgLocalImage;

        this.btnUndo = btnUndo;
        this.ref = changeNotifier;
    }
}
