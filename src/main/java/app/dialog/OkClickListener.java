package app.dialog;

import android.view.View;

/**
 * OK button handler for MessageDialog. It only dismisses the dialog.
 */
class OkClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    OkClickListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
