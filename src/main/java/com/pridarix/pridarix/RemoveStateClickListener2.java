/*
 * Removes a state row from the image-states editor, lowers the state count and updates its label,
 * re-enables the add button, refreshes the up and down arrows and notifies the change listener.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class RemoveStateClickListener2 implements View.OnClickListener {
    final ImageStatesControl owner;
    final View container;
    final Button button;
    final TextView countText;
    final Activity activity;
    final ChangeNotifier callback;
    RemoveStateClickListener2(ImageStatesControl statesControl, View container, Button addButton,
                                     TextView countText, Activity hostActivity, ChangeNotifier callback) {
        owner = statesControl;
        this.container = container;
        button = addButton;
        this.countText = countText;
        activity = hostActivity;
        this.callback = callback;
    }
    public void onClick(View view) {
        // The keyboard is hidden before the row is altered.
        owner.application.getPropsActivity().hideKeyboard();
        // The remove button carries its row as its tag.
        View stateRow = (View) view.getTag();
        ((LinearLayout) container).removeView(stateRow);
        // Removing a row always leaves room for another, so the add button is enabled again.
        button.setEnabled(true);
        owner.stateCount -= 1;
        // The UK locale keeps the count in ASCII digits whatever the device language.
        countText.setText(String.format(Locale.UK, activity.getString(R.string.states_quantity),
                owner.stateCount));
        // Arrow states are recomputed because the first or last row may have changed.
        owner.setUpDownStates((LinearLayout) container);
        callback.checkChanged();
    }
}
