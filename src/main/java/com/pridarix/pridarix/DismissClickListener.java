package com.pridarix.pridarix;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final NodeAttributesDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Drops the owner's activity reference once the dialog is gone.
        dialog.owner.activity = null;
    }

    DismissClickListener(NodeAttributesDialog dialog) {
        this.dialog = dialog;
    }
}
