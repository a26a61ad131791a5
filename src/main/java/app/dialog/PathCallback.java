/*
 * Callback type that AssetPickerDialog stores as pathListener; it takes a path string.
 */
package app.dialog;

public interface PathCallback {
    void onPathSelected(String path);
}
