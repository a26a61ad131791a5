/*
 * Shows address help for the connection selected in a spinner. The connection is found in the
 * static AppState.connections list by the spinner's position.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Spinner;


class SpinnerSelectListener implements View.OnClickListener {
    final AppState owner;
    final Spinner spinner;

    SpinnerSelectListener(AppState anAppState, Spinner aSpinner)
    {
        this.owner = anAppState;
        this.spinner = aSpinner;
    }

    @Override
    public void onClick(View view) {
        int pos = this.spinner.getSelectedItemPosition();

        // A position at or past the end of the connection list does nothing.
        if (pos < AppState.connections.size()) {
            ConnectionDevice spec = (ConnectionDevice) AppState.connections.get(pos);

            spec.showAddressHelp();
        }
    }
}
