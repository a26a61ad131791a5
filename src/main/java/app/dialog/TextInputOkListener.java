/*
 * OK handler for EnterValueDialog that gives the field's text to the callback's validate.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextInputOkListener implements View.OnClickListener {
    final EnterValueDialog dialog;

    TextInputOkListener(EnterValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String newValue = dialog.inputField.getText().toString();
        // Only a true result toggles the keyboard and dismisses. On false the dialog stays open
        // with its text unchanged.
        if (dialog.callback.validate(newValue)) {
            final InputMethodManager imm = (InputMethodManager)dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            dialog.dismiss();
        }
    }
}
