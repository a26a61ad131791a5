/*
 * Cancel-button listener for the thumbnail picker; it dismisses the dialog without reporting a
 * value.
 */
package app.dialog;

import android.view.View;

class GridCancelListener implements View.OnClickListener {
    final ThumbnailPickerDialog dialog;

    GridCancelListener(ThumbnailPickerDialog thumbnailPickerDialog) {
        dialog = thumbnailPickerDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
