/*
 * Click handler that dismisses the AboutDialog it holds. AboutDialog attaches it to its close
 * button.
 */
package app.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final AboutDialog dialog;

    DismissClickListener(AboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
