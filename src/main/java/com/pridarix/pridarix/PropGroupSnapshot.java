package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Change tracker of the OPC UA connection form: the undo button is enabled while any field differs
 * from the owner's saved snapshot (savedName ... savedNoRegister, subtitle for the timeout text).
 */
class PropGroupSnapshot implements ChangeNotifier {
    final OpcUaConnection owner;
    final EditText nameEdit;
    final EditText urlEdit;
    final Spinner securitySpinner;
    final EditText userEdit;
    final EditText timeoutEdit;
    final EditText passwordEdit;
    final CheckBox noRegisterBox;
    final CheckBox hideBox;
    final Spinner authSpinner;
    final Button undoButton;

    PropGroupSnapshot(OpcUaConnection owner, EditText nameEdit, EditText urlEdit, Spinner securitySpinner,
                      EditText userEdit, EditText timeoutEdit, EditText passwordEdit, CheckBox noRegisterBox,
                      CheckBox hideBox, Spinner authSpinner, Button undoButton) {
        this.owner = owner;
        this.nameEdit = nameEdit;
        this.urlEdit = urlEdit;
        this.securitySpinner = securitySpinner;
        this.userEdit = userEdit;
        this.timeoutEdit = timeoutEdit;
        this.passwordEdit = passwordEdit;
        this.noRegisterBox = noRegisterBox;
        this.hideBox = hideBox;
        this.authSpinner = authSpinner;
        this.undoButton = undoButton;
    }

    @Override
    public void checkChanged() {
        String password = PrefStore.decrypt(owner.savedPassword);
        boolean same = nameEdit.getText().toString().equals(owner.savedName)
                && urlEdit.getText().toString().equals(owner.savedUrl)
                && securitySpinner.getSelectedItemPosition() == owner.savedSecurityMode
                && userEdit.getText().toString().equals(owner.savedUserName == null ? "" : owner.savedUserName)
                && timeoutEdit.getText().toString().equals(owner.subtitle)
                && passwordEdit.getText().toString().equals(password == null ? "" : password)
                && noRegisterBox.isChecked() == owner.savedNoRegister
                && hideBox.isChecked() == owner.savedHidden
                && authSpinner.getSelectedItemPosition() == owner.savedAuthMode;
        undoButton.setEnabled(!same);
    }

    @Override
    public void markSaved() {
        owner.savedName = nameEdit.getText().toString();
        owner.savedUrl = urlEdit.getText().toString();
        owner.savedSecurityMode = securitySpinner.getSelectedItemPosition();
        owner.savedUserName = userEdit.getText().toString();
        owner.subtitle = timeoutEdit.getText().toString();
        owner.savedPassword = PrefStore.encode(passwordEdit.getText().toString());
        owner.savedNoRegister = noRegisterBox.isChecked();
        owner.savedHidden = hideBox.isChecked();
        owner.savedAuthMode = authSpinner.getSelectedItemPosition();
        undoButton.setEnabled(false);
    }
}
