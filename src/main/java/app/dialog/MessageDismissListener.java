/*
 * Click listener that only dismisses its MessageDialog2, without running the dialog's callback.
 */
package app.dialog;

import android.view.View;

class MessageDismissListener implements View.OnClickListener {
    final MessageDialog2 dialog;

    MessageDismissListener(MessageDialog2 messageDialog2) {
        dialog=messageDialog2;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
