/*
 * Cancel handler for EnterValueDialog. It toggles the soft keyboard and dismisses the dialog, then
 * calls the callback's onConfirmed without validating the text.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextInputCancelListener implements View.OnClickListener {
    final EnterValueDialog dialog;

    TextInputCancelListener(EnterValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final InputMethodManager imm = (InputMethodManager)dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than always hiding it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        dialog.dismiss();
        dialog.callback.onConfirmed();
    }
}
