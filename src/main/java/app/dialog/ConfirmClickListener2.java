/*
 * Confirms a MessageDialog2: runs its callback if one is set, then dismisses the dialog in every
 * case.
 */
package app.dialog;

import android.view.View;

class ConfirmClickListener2 implements View.OnClickListener {
    final MessageDialog2 dialog;

    @Override
    public void onClick(View v) {
        final ActionCallback callback = dialog.callback;
        if (callback !=null)
            callback.onAction();
        dialog.dismiss();

    }

    ConfirmClickListener2(MessageDialog2 messageDialog2) {
        dialog=messageDialog2;
    }
}
