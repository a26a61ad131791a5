package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

/**
 * Opens the asset picker. ImageLoadCallback2 is handed this listener, giving it the image views
 * and refresher held here.
 */
class ShowDialogClickListener2 implements View.OnClickListener {
            final ImageProps owner;
            final Activity activity;
            final ImageView imageView;
            final ImageButton imageButton;
            final PropsRefresher refresher;

            @Override
            public void onClick(View view) {
                owner.app.getActivity();
                // Paste state is refreshed before the dialog opens.
                PropsActivity.appState.updatePasteState();

                AssetPickerDialog assetPickerDialog = new AssetPickerDialog(activity,
                        new ImageLoadCallback2(this));
                assetPickerDialog.show();     //Show asset picker for selection
            }

            ShowDialogClickListener2(ImageProps owner, Activity activity, ImageView imageView,
                    ImageButton imageButton, PropsRefresher refresher) {
                this.owner = owner;
                this.activity = activity;
                this.imageView = imageView;
                this.imageButton = imageButton;
                this.refresher = refresher;
            }
        }
