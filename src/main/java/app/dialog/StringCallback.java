/*
 * Receives a picked value; NewControlDialog's rows send the chosen control name.
 */
package app.dialog;

public interface StringCallback {
    void onValueSelected(String value);
}
