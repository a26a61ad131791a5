package com.pridarix.pridarix;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final NodeAttributesDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Drops the owner's reference to the dialog once it is gone.
        dialog.owner.attributeListener = null;
    }

    DismissClickListener(NodeAttributesDialog dialog) {
        this.dialog = dialog;
    }
}
