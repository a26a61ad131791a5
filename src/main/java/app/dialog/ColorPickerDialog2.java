package app.dialog;

import android.view.View;

/**
 * Receives the colour chosen in a ColorPickerDialog, with the view the dialog was opened for.
 */
public interface ColorPickerDialog2 {
    void onColorSelected(int color, View source);
}
