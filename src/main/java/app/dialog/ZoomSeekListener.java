/*
 * Keeps the ZoomDialog label in step while dragging and reports the zoom only when the drag ends.
 */
package app.dialog;

import android.widget.SeekBar;

class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ZoomDialog dialog;

    ZoomSeekListener(ZoomDialog zoomDialog) {
        dialog=zoomDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        dialog.updateZoomLabel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Inverse of the dialog's mapping: progress 150 with min 0.5 gives 1.5 + 0.5 = 2.0.
        dialog.listener.onZoomChanged(((float) (dialog.seekBar.getProgress()) / 100) + dialog.minZoom);
    }
}
