/*
 * Closes the ZoomDialog on click without reporting a zoom value.
 */
package app.dialog;

import android.view.View;

class ZoomDismissListener implements View.OnClickListener {
    final ZoomDialog dialog;

    ZoomDismissListener(ZoomDialog zoomDialog) {
        dialog=zoomDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
