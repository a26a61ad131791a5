package app.dialog;

import android.view.View;

/**
 * Close-row listener for the panel selector; it calls the listener's onClose first, then
 * dismisses.
 */
class SelectPanelCloseListener implements View.OnClickListener {
    final PanelSelectDialog dialog;

    @Override
    public void onClick(View view) {
        // This is the only path that calls onClose; a tap outside or back cancels without it.
        dialog.listener.onClose();
        dialog.dismiss();
    }

    SelectPanelCloseListener(PanelSelectDialog panelSelectDialog) {
        dialog = panelSelectDialog;
    }
}
