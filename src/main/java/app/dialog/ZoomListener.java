/*
 * Receives zoom factors from ZoomDialog, where 1.0 stands for 100%.
 */
package app.dialog;

public interface ZoomListener {
    void onZoomChanged(float value);

}
