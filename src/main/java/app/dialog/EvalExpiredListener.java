/*
 * Receives the user's Lite or Standard choice from the dialog.
 */
package app.dialog;

public interface EvalExpiredListener {
    void onLite();
    void onStandard();
}
