package com.pridarix.pridarix;

import android.view.View;

class TreeDismissClickListener implements View.OnClickListener {
    final OpcTreeDialog treeDialog;

    TreeDismissClickListener(OpcTreeDialog parent) {
        treeDialog = parent;
    }

    /**
     * Only dismisses the dialog; nothing is applied or reset here.
     */
    @Override
    public void onClick(View viewRef) {
        treeDialog.dismiss();
    }
}
