/*
 * Turns touches on the color wheel into picker updates, moving the marker and refreshing the OK
 * button only when updateColorFromPoint returns true.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;

class CropTouchListener implements View.OnTouchListener {
    final ColorPickerDialog dialog;

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Convert touch coordinates to position relative to center
        float touchX = e.getX() - dialog.colorWheel.getWidth() / 2;
        // Integer halving: a 401 px wheel gives a center of 200, so a touch at y = 300 becomes
        // 100.
        float touchY = e.getY() - dialog.colorWheel.getHeight() / 2;

        if (dialog.updateColorFromPoint(touchX, touchY)) {
            dialog.updateOkButton(ColorPickerDialog.currentColor);
            dialog.positionMarker();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    CropTouchListener(ColorPickerDialog colorPickerDialog2) {
        dialog=colorPickerDialog2;
    }
}
