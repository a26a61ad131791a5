/*
 * Opens an asset picker for choosing an image when clicked. The keyboard is hidden first. Then an
 * AssetPickerDialog is shown with an ImageLoadCallback2 that receives this listener, which carries
 * the image view, the image button and the notifier in its fields.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

class ShowDialogClickListener2 implements View.OnClickListener {
            final WriteImageControl owner;
            final Activity activity;
            final ImageView imageView;
            final ImageButton imageButton;
            final ChangeNotifier refresher;

            @Override
            public void onClick(View view) {
                owner.application.getPropsActivity().hideKeyboard();

                AssetPickerDialog assetPickerDialog = new AssetPickerDialog(activity,
                        new ImageLoadCallback2(this));
                // A new dialog and a new callback are created on every click.
                assetPickerDialog.show();     //Show asset picker for selection
            }

            ShowDialogClickListener2(WriteImageControl owner, Activity activity, ImageView imageView,
                    ImageButton imageButton, ChangeNotifier refresher) {
                this.owner = owner;
                this.activity = activity;
                this.imageView = imageView;
                this.imageButton = imageButton;
                this.refresher = refresher;
            }
        }
