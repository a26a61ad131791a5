/*
 * Receives the panel selector's outcome: a chosen panel name, or a close from the close row.
 */
package app.dialog;

public interface PanelSelectListener {
    void onPanelSelected(String name);
    void onClose();
}
