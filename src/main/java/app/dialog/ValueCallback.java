/*
 * Callback taking a double value; StateDialog stores one through setListener.
 */
package app.dialog;

public interface ValueCallback {
    void onValueChanged(double value);
}
