package app.dialog;

/**
 * Runs the action confirmed in a MessageDialog2 (its OK button).
 */
public interface ActionCallback {
    void onAction();
}
