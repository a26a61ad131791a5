package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

/**
 * Click listener that opens the asset picker for an image row in the
 * Properties screen.
 */
class RotateImageClickListener implements View.OnClickListener {

  final Activity activity;
  final ImageStatesControl outer;
  final ChangeNotifier changeListener;

  RotateImageClickListener(ImageStatesControl outer, Activity activity,
      ChangeNotifier changeListener) {
    this.outer = outer;
    this.activity = activity;
    this.changeListener = changeListener;
  }

  @Override
  public void onClick(View v) {

    outer.application.getPropsActivity().hideKeyboard();

    // The image view and rotate button are found through the clicked view's parent, so all three
    // must share that parent.
    View parent = (View) v.getParent();
    final ImageView imgView = (ImageView) parent.findViewById(R.id.imgView);
    final ImageButton rotBtn = (ImageButton) parent.findViewById(R.id.btnRotate);

    // The picked asset is applied through ImageLoadCallback3, which gets this listener and both
    // views.
    new AssetPickerDialog(activity, new ImageLoadCallback3(this, imgView, rotBtn)).show();
  }
}
