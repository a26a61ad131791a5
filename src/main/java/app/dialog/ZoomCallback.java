/*
 * Callback taking a double value; ThumbnailPickerDialog stores one through setListener.
 */
package app.dialog;

public interface ZoomCallback {
    void onValueChanged(double value);

}
