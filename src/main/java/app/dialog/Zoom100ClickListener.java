/*
 * Reports a zoom of 1.0 to the ZoomDialog's listener and closes the dialog; the listener must be
 * set.
 */
package app.dialog;

import android.view.View;

class Zoom100ClickListener implements View.OnClickListener {
    final ZoomDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.listener.onZoomChanged(1.0f);
        dialog.dismiss();
    }

    Zoom100ClickListener(ZoomDialog zoomDialog) {
        dialog=zoomDialog;
    }
}
