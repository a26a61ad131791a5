/*
 * Hooks for EnterValueDialog: validate gates the OK button, and onConfirmed runs after cancel
 * dismisses.
 */
package app.dialog;

public interface InputCallback {
    void onConfirmed();
    boolean validate(String value);
}
