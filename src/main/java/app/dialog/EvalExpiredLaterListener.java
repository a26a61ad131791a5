/*
 * Button listener for the Later choice; it dismisses the dialog without calling the listener.
 */
package app.dialog;

import android.view.View;

class EvalExpiredLaterListener implements View.OnClickListener {
    final EvalExpiredDialog dialog;

    EvalExpiredLaterListener(EvalExpiredDialog evalExpiredDialog) {
        dialog = evalExpiredDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
