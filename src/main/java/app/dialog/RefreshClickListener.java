/*
 * Click handler that asks its EnterValueDialog to show the soft keyboard again.
 */
package app.dialog;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final EnterValueDialog dialog;

    RefreshClickListener(EnterValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showKeyboard();
    }
}
