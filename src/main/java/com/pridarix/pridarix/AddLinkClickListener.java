/*
 * Click handler that rebuilds the channel rows of a properties editor through the owning
 * PropGroupsEditor and then resets its buttons. populateChannelViews refills the container, and
 * setUpDownChannels then runs on the refilled rows. After that, each row's undo button is
 * disabled, and secondButton is enabled only while the container holds few enough children.
 */
package com.pridarix.pridarix;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class AddLinkClickListener implements View.OnClickListener {
    final PropGroupsEditor owner;

    final Button addButton;

    final View container;

    final LayoutInflater inflater;

    final View.OnClickListener clickListener;

    final View.OnClickListener removeListener;

    final TextWatcher watcher;

    final SimpleCallback dataHolder;

    final Button secondButton;

    AddLinkClickListener(PropGroupsEditor propGroupsEditor, Button addBtn, View myView,
                         LayoutInflater inflater, View.OnClickListener onClick, View.OnClickListener onRemove,
                         TextWatcher watcher, SimpleCallback dataHolder, Button button) {
        owner = propGroupsEditor;
        addButton = addBtn;
        container = myView;
        this.inflater = inflater;
        clickListener = onClick;
        removeListener = onRemove;
        this.watcher = watcher;
        this.dataHolder = dataHolder;
        secondButton = button;
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before the channel rows are rebuilt.
        owner.application.getPropsActivity().hideKeyboard();

        owner.populateChannelViews((LinearLayout) container, inflater,
            clickListener, removeListener, watcher, dataHolder);
        owner.setUpDownChannels((LinearLayout) container);
        // Disabled after the rebuild: refilling the rows reports changes while the removed rows
        // are still there.
        addButton.setEnabled(false);

        // Walks every child of the container. Rows without a btnUndoLinkValue view are skipped, so
        // other children of the layout are left alone.
        for (int c = 0; c < ((LinearLayout) container).getChildCount(); c++) {
            View v = ((LinearLayout) container).getChildAt(c);
            View v2 = v.findViewById(R.id.btnUndoLinkValue);
            if (v2 != null) {
                v2.setEnabled(false);
            }
        }

        // Subtracts 2 from the child count before comparing with 5. For example, 6 children give 4
        // < 5 and enable secondButton, while 7 children give 5 and disable it.
        boolean limit = (((LinearLayout) container).getChildCount() - 2) < 5;
        secondButton.setEnabled(limit);
    }
}
