/*
 * Click handler that refills the certificate and user fields from the "CERTIFICATES" preference
 * store and then disables the save button, returning the form to its stored values.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

class CertificateLoadClickListener implements View.OnClickListener {

    final DefaultPanelSettings panel;
    final EditText certField;
    final EditText userField;
    final Button saveButton;

    CertificateLoadClickListener(DefaultPanelSettings panel1, EditText certField1, EditText userField1, Button saveButton1){
        this.panel = panel1;
        this.certField = certField1;
        this.userField = userField1;
        this.saveButton = saveButton1;
    }

    @Override
    public void onClick(View view){
        // Restores the stored certificate names, falling back to "pridarix" when a key is unset.
        PrefStore prefs = PrefStore.open("CERTIFICATES");
        certField.setText(prefs.getString("appcertificate", "pridarix"));
        userField.setText(prefs.getString("usercertificate", "pridarix"));
        // Done after both setText calls, so the button ends disabled whatever those text changes
        // triggered.
        saveButton.setEnabled(false);
    }
}
