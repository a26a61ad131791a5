/*
 * Applies a seek bar's progress as the color picker's brightness, then refreshes the color, its
 * display and the OK button.
 */
package app.dialog;

import android.widget.SeekBar;

class CropSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerDialog dialog;

    CropSeekListener(ColorPickerDialog colorPickerDialog) {
        dialog=colorPickerDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.brightness = progress;
        // Recomputed at the stored marker position so the color follows the new brightness without
        // a touch; updateOkButton then reads the static currentColor as these two calls leave it.
        dialog.updateColorFromPoint(dialog.markerX, dialog.markerY);
        dialog.updateBrightness();
        dialog.updateOkButton(ColorPickerDialog.currentColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
