/*
 * Confirm button handler for AgreementDialog: it runs the callback's onConfirm, then dismisses the
 * dialog.
 */
package app.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AgreementDialog dialog;

    ConfirmClickListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callback.onConfirm();
        dialog.dismiss();
    }
}
