/*
 * Removes one state row from a text-states property panel when its delete button is clicked. The
 * row comes from the clicked view's tag. The add button is then re-enabled, the owner's state
 * count and its label are updated, the up/down buttons are refreshed, and the change tracker
 * rechecks whether undo applies.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class RemoveStateClickListener implements View.OnClickListener {
    final TextStatesView owner;
    final View statesContainer;
    final Button addButton;
    final TextView countLabel;
    final Activity activity;
    final ChangeNotifier stateTracker;

    @Override
    public void onClick(View v) {
    owner.application.getPropsActivity().hideKeyboard();
    // The delete button's tag must hold its row view; each click lowers stateCount by one.
    View child = (View)v.getTag();
    ((LinearLayout)statesContainer).removeView(child);
    addButton.setEnabled(true);
    owner.stateCount--;
    countLabel.setText(String.format(Locale.UK, activity.getString(R.string.states_quantity), owner.stateCount));
    owner.setUpDownStates((LinearLayout)statesContainer);
    stateTracker.checkChanged();
    }

    RemoveStateClickListener(TextStatesView owner, View statesContainer, Button addButton, TextView countLabel, Activity activity, ChangeNotifier stateTracker) {
        this.owner = owner;
        this.statesContainer = statesContainer;
        this.addButton = addButton;
        this.countLabel = countLabel;
        this.activity = activity;
        this.stateTracker = stateTracker;
    }
}
