/*
 * On OK, passes the color picker's shared current color and its anchor view to the callback,
 * records the color among recent colors, saves them, then dismisses.
 */
package app.dialog;

import android.view.View;

class CropConfirmClickListener implements View.OnClickListener {
    final ColorPickerDialog dialog;

    @Override
    public void onClick(View v) {


        dialog.callback.onColorSelected(ColorPickerDialog.currentColor, dialog.anchorView);
        dialog.addRecentColor(ColorPickerDialog.currentColor);
        dialog.saveRecentColors();

        dialog.dismiss();
    }

    CropConfirmClickListener(ColorPickerDialog colorPickerDialog) {
        dialog=colorPickerDialog;
    }
}
