package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * A click on one of the recent-colour swatches makes its colour the current one.
 */
class RecentColorClickListener implements View.OnClickListener {
    final ColorPickerDialog dialog;

    RecentColorClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int color = ((ColorDrawable) v.getBackground()).getColor();
        dialog.placeMarker(color);
        // The bars' listeners recompute the colour from the marker; the swatch's colour is kept.
        dialog.setCurrentColor(color);
        ColorPickerDialog.currentColor = color;
        dialog.positionMarker();
        dialog.updateOkButton(color);
    }
}
