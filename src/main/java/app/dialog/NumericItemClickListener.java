/*
 * List item listener for the state picker; it reports the amount of the tapped state and closes
 * the dialog.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pridarix.pridarix.PropValues;

class NumericItemClickListener implements AdapterView.OnItemClickListener {
    final StateDialog dialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The row position indexes dialog.states directly, so the list rows must be in the same
        // order as that list.
        double amount = ((PropValues) dialog.states.get(position)).amount;
        dialog.listener.onValueChanged(amount);
        dialog.dismiss();
    }

    NumericItemClickListener(StateDialog stateDialog) {
        dialog = stateDialog;
    }
}
