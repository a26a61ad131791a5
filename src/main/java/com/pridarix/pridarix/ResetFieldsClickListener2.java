/*
 * Fills every field of the OPC UA connection form from the values saved on the owner, which throws
 * away unsaved edits. The mode panel is shown only for auth mode 1.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

class ResetFieldsClickListener2 implements View.OnClickListener {
    final EditText portEdit;
    final EditText hostEdit;
    final Spinner modeSpinner;
    final EditText passwordEdit;
    final CheckBox secureBox;
    final EditText nameEdit;
    final OpcUaConnection owner;
    final RelativeLayout modePanel;
    final CheckBox enabledBox;
    final Spinner typeSpinner;
    final EditText addressEdit;
    final ChangeNotifier tracker;

    ResetFieldsClickListener2(OpcUaConnection opcUaConnection, EditText editText, EditText editText2, Spinner spinner, EditText editText3, EditText editText4, CheckBox checkBox, CheckBox checkBox2, EditText editText5, Spinner spinner2, RelativeLayout certPassLayout, ChangeNotifier changeListener) {
        owner = opcUaConnection;
        nameEdit = editText;
        hostEdit = editText2;
        typeSpinner = spinner;
        portEdit = editText3;
        passwordEdit = editText4;
        enabledBox = checkBox;
        secureBox = checkBox2;
        addressEdit = editText5;
        modeSpinner = spinner2;
        modePanel = certPassLayout;
        tracker = changeListener;
    }

    @Override
    public void onClick(View view) {
        nameEdit.setText(owner.savedName);
        hostEdit.setText(owner.savedUrl);
        typeSpinner.setSelection(owner.savedSecurityMode);
        portEdit.setText(owner.savedUserName);
        // The stored password goes through PrefStore.decrypt before it is shown.
        passwordEdit.setText(PrefStore.decrypt(owner.savedPassword));
        enabledBox.setChecked(owner.savedNoRegister);
        secureBox.setChecked(owner.savedHidden);
        addressEdit.setText(owner.subtitle);
        modeSpinner.setSelection(owner.savedAuthMode);
        // Only auth mode 1 shows this panel, and any other value, such as 0 or 2, hides it.
        modePanel.setVisibility(owner.savedAuthMode == 1 ? View.VISIBLE : View.GONE);
        // checkChanged is called rather than markSaved, so the restored values are compared like
        // any other edit.
        tracker.checkChanged();
    }
}
