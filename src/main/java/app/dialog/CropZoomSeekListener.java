/*
 * Stores the seek bar's progress as the color picker's opacity, then refreshes the color at the
 * marker, the brightness display and the OK button in the same order as CropSeekListener.
 */
package app.dialog;

import android.widget.SeekBar;

class CropZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerDialog dialog;

    CropZoomSeekListener(ColorPickerDialog colorPickerDialog) {
        dialog = colorPickerDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.opacity = progress;
        dialog.updateColorFromPoint(dialog.markerX, dialog.markerY);
        dialog.updateBrightness();
        dialog.updateOkButton(ColorPickerDialog.currentColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
