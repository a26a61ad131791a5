package app.dialog;

import android.view.View;

/**
 * Forwards to onCancel without dismissing, unlike the confirm button.
 */
class SelectClickListener implements View.OnClickListener {
    final AgreementDialog dialog;

    SelectClickListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.callback.onCancel();
    }
}
