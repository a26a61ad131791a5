/*
 * Click handler that hides the props activity's keyboard and then opens an asset picker dialog.
 * The dialog gets an ImageLoadCallback4 built around this listener, which gives the callback
 * access to the image view, button and notifier stored here.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

class ImageClickListener implements View.OnClickListener{
    final RefreshController controller;
    final Activity activity;
    final ImageView imageView;
    final ImageButton button;
    final ChangeNotifier listener;

    ImageClickListener(RefreshController controller1, Activity activity1, ImageView imageView1, ImageButton button1, ChangeNotifier listener1){
        this.controller = controller1;
        this.activity = activity1;
        this.imageView = imageView1;
        this.button = button1;
        this.listener = listener1;
    }

    @Override
    public void onClick(View view){
        // The keyboard is hidden before the dialog is built and shown.
        controller.application.getPropsActivity().hideKeyboard();
        // A fresh callback and dialog are built on every click, so no picker state carries over
        // between clicks.
        new AssetPickerDialog(activity,  new ImageLoadCallback4(this)).show();
    }
}
