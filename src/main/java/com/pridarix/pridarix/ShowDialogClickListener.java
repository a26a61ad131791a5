/*
 * Opens an asset picker dialog on click, after hiding the keyboard. The picked image is handled by
 * an ImageLoadCallback, which is given this listener and so can reach its image, button, activity
 * and tracker.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

class ShowDialogClickListener implements View.OnClickListener {
    final ChangeNotifier tracker;
    final ImageButton button;
    final ImageView image;
    final Activity activity;
    final RefreshController owner;

    ShowDialogClickListener(RefreshController refreshController, Activity activity1, ImageView imageView, ImageButton imageButton, ChangeNotifier changeListener) {
        owner = refreshController;
        activity = activity1;
        image = imageView;
        button = imageButton;
        tracker = changeListener;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the dialog is shown.
        owner.application.getPropsActivity().hideKeyboard();
        // ShowDialogClickListener.this hands the whole listener to the callback.
        new AssetPickerDialog(activity, new ImageLoadCallback(ShowDialogClickListener.this)).show();
    }
}
