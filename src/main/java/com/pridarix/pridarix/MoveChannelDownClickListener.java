/*
 * Moves a channel row one place down within its container, refreshes the up and down buttons, and
 * notifies the change listener.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.LinearLayout;

class MoveChannelDownClickListener implements View.OnClickListener {
    final PropGroupsEditor owner;
    final View container;
    final ChangeNotifier callback;

    MoveChannelDownClickListener(PropGroupsEditor editor, View container, ChangeNotifier notifier) {
        owner = editor;
        this.container = container;
        callback = notifier;
    }

    @Override
    public void onClick(View view) {
        owner.application.getPropsActivity().hideKeyboard();
        // Each arrow button carries its row as its tag.
        View channelRow = (View) view.getTag();
        // Removing the row shifts the rows after it up by one, so inserting at index + 1 places it
        // after its old neighbour: A, B, C with A moved gives B, A, C. The row must not be the
        // last one, because the insert index would then exceed the child count.
        int rowIndex = ((LinearLayout) container).indexOfChild(channelRow);
        ((LinearLayout) container).removeView(channelRow);
        ((LinearLayout) container).addView(channelRow, rowIndex + 1);
        // Arrow states are refreshed because the first and last rows may have changed.
        owner.setUpDownChannels((LinearLayout) container);
        callback.checkChanged();
    }
}
