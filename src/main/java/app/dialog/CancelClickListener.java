/*
 * Cancel button handler for NewControlDialog: it dismisses the dialog first, then tells the
 * dialog's controller that the new control was cancelled.
 */
package app.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final NewControlDialog dialog;

    CancelClickListener(NewControlDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.controller.onNewControlCancelled();
    }
}
