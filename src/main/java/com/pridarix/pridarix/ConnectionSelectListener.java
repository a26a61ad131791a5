/*
 * Reacts to a choice in the connection spinner by resetting the held spinner's adapter for that
 * connection and by adjusting the edit button, delete button, panel and address texts. The entry
 * just past the last connection stands for a new connection and hides the detail views. A
 * one-element class array, shared with the caller, remembers the class of the last connection
 * chosen, so that the name and info fields are cleared when the class changes.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;


class ConnectionSelectListener implements AdapterView.OnItemSelectedListener {
    final Spinner connSpinner;
    final ControlState config;
    final AppState owner;
    final ImageButton deleteButton;
    final RelativeLayout panel;
    final ChangeNotifier stateTracker;
    final Class[] lastClasses;
    final EditText nameField;
    final TextView infoText;
    final TextView addressName;
    final TextView addressHelp;
    final Activity activity;
    final ImageButton editButton;

    ConnectionSelectListener(AppState appState, Spinner spinner, Activity activity1, ControlState connectionData, ImageButton imageButton, RelativeLayout relativeLayout, ImageButton imageButton2, Class[] classes, EditText editText, TextView textView, TextView textView2, TextView textView3, ChangeNotifier changeListener) {
        owner = appState;
        connSpinner = spinner;
        activity = activity1;
        config = connectionData;
        editButton = imageButton;
        panel = relativeLayout;
        deleteButton = imageButton2;
        lastClasses = classes;
        nameField = editText;
        infoText = textView;
        addressName = textView2;
        addressHelp = textView3;
        stateTracker = changeListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the entry after the last connection stands for a new connection
        if (position == AppState.connections.size()) {
            // For a new connection a null name is passed. The panel and edit button disappear,
            // while the delete button keeps its space because it is INVISIBLE rather than GONE.
            connSpinner.setAdapter(owner.createVariableAdapter(activity, null, config.visible));
            editButton.setVisibility(View.GONE);
            panel.setVisibility(View.GONE);
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            connSpinner.setAdapter(owner.createVariableAdapter(activity, ((ConnectionDevice) AppState.connections.get(position)).getConnName(), config.visible));
            AppState.selectDataType(connSpinner, (ConnectionDevice) AppState.connections.get(position), config.dataType, config.visible);
            // lastClasses[0] is null before the first selection, so nothing is cleared then. After
            // that the fields are cleared only when the class differs, so moving between two
            // connections of the same class keeps their contents.
            Class activeClass = lastClasses[0];
            if (activeClass != null && !activeClass.equals(((ConnectionDevice) AppState.connections.get(position)).getClass())) {
                nameField.setText("");
                infoText.setText("");
            }
            lastClasses[0] = ((ConnectionDevice) AppState.connections.get(position)).getClass();
            // A connection that supports units shows the edit button and locks the spinner. Any
            // other connection hides the edit button and leaves the spinner usable.
            boolean isBuiltIn = ((ConnectionDevice) AppState.connections.get(position)).supportsUnits();
            editButton.setVisibility(isBuiltIn ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            connSpinner.setEnabled(!isBuiltIn);
            addressName.setText(((ConnectionDevice) AppState.connections.get(position)).getAddressName());
            addressHelp.setText(((ConnectionDevice) AppState.connections.get(position)).getAddressNameHelp());
        }
        // This runs in both branches, so the save state follows every selection.
        stateTracker.checkChanged();
    }

    /**
     * Nothing is done here, so the previous state stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
