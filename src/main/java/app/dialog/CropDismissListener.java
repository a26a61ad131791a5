/*
 * Closes the color picker dialog on click without reporting any color.
 */
package app.dialog;

import android.view.View;

class CropDismissListener implements View.OnClickListener {
    final ColorPickerDialog dialog;

    CropDismissListener(ColorPickerDialog colorPickerDialog) {
        dialog=colorPickerDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
