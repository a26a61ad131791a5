/*
 * Cancel-button listener for the state picker; it dismisses the dialog without reporting a value.
 */
package app.dialog;

import android.view.View;

class NumberPickerCancelListener implements View.OnClickListener {
    final StateDialog dialog;

    NumberPickerCancelListener(StateDialog stateDialog) {
        dialog = stateDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
