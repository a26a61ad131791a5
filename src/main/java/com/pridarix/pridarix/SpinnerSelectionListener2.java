/*
 * Reacts to a spinner selection by checking the address field again and by showing or hiding the
 * string-length panel. The connection comes from spnProto's position in AppState.connections. The
 * address is checked against the data type at spnStream's position, while the string test uses the
 * data type at the newly selected position ip. Every path except an out-of-range connection ends
 * in ref.checkChanged().
 */
package com.pridarix.pridarix;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;


class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    final AppState owner;
    final TextView lblMain;
    final Spinner spnProto;
    final EditText txtSysId;
    final ControlState propState;
    final Spinner spnStream;
    final EditText txtPgn;
    final RelativeLayout panPGN;
    final ChangeNotifier ref;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int ip, long id) {
        // When an item view is given, it is recoloured to match lblMain's text.
        if (view != null) ((TextView) view).setTextColor(lblMain.getCurrentTextColor());
        int i = spnProto.getSelectedItemPosition();
        // A position past the end of the connection list marks the address invalid and returns
        // before checkChanged runs.
        if (i >= AppState.connections.size()) {
            txtSysId.setBackgroundResource(R.drawable.border_black_red);
            return;
        } else {
            ConnectionDevice device = (ConnectionDevice) AppState.connections.get(i);
            // Each data-type entry is a Pair whose first element is the Integer type code that the
            // device checks against.
            boolean res1 = device.isValidAddress(txtSysId.getText().toString(), (Integer) ((Pair) device.getDataTypes(propState.visible).get(spnStream.getSelectedItemPosition())).first);
            if (res1)
                txtSysId.setBackgroundResource(R.drawable.prop_input_back);
            else txtSysId.setBackgroundResource(R.drawable.border_black_red);
            // Uses ip, the position just selected, not spnStream's position.
            Integer mux = (Integer) ((Pair) device.getDataTypes(propState.visible).get(ip)).first;
            boolean res2 = device.isStringType(mux);
            if (res2) {
                // stringLength only ever shrinks. For example, 64 with a device maximum of 32 becomes
                // 32, and later selections never raise it.
                propState.stringLength = Math.min(propState.stringLength, device.getMaxStrLen());
                // Locale.UK fixes how %d is formatted.
                txtPgn.setText(String.format(Locale.UK, "%d", propState.stringLength));
                panPGN.setVisibility(View.VISIBLE);
            } else
                panPGN.setVisibility(View.GONE);
        }
        // Runs after the field and panel updates, so the tracker sees their new state.
        ref.checkChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    SpinnerSelectionListener2(AppState panelFragment, TextView lblMain, Spinner spnProto, EditText txtSysId, ControlState propState, Spinner spnStream, EditText txtPgn, RelativeLayout panPGN, ChangeNotifier ref) {
        owner = panelFragment;
        this.lblMain = lblMain;
        this.spnProto = spnProto;
        this.txtSysId = txtSysId;
        this.propState = propState;
        this.spnStream = spnStream;
        this.txtPgn = txtPgn;
        this.panPGN = panPGN;
        this.ref = ref;
    }
}
