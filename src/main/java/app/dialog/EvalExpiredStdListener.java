package app.dialog;

import android.view.View;

/**
 * Button listener for the Standard choice; it tells the dialog's listener, if there is one, then
 * dismisses.
 */
class EvalExpiredStdListener implements View.OnClickListener {
    final EvalExpiredDialog dialog;

    @Override
    public void onClick(View view) {
        // The listener is optional; the dialog is dismissed even when the listener is null.
        if (dialog.listener!=null) {
            dialog.listener.onStandard();
        }
        dialog.dismiss();
    }

    EvalExpiredStdListener(EvalExpiredDialog evalExpiredDialog) {
        dialog = evalExpiredDialog;
    }
}
