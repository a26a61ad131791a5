/*
 * Closes a TextDialog when the view it is attached to is clicked.
 */
package app.dialog;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
    final TextDialog dialog;

    DismissClickListener2(TextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
