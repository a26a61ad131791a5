/*
 * Stores the two certificate fields, trimmed, in the CERTIFICATES preference store when apply runs
 * for a property group. After the commit it marks the notifier saved and records the group as the
 * last one edited on the parent panel settings.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;

import app.changes.ChangeState;

class CertificatesEditor implements ApplyCallback {
   CertificatesEditor(DefaultPanelSettings p, Button b, EditText a, EditText u, ChangeNotifier c) {
      parent = p; saveButton = b; appCertField = a; userCertField = u; callback = c;
   }
   final DefaultPanelSettings parent;
   final Button saveButton;
   final EditText appCertField;
   final EditText userCertField;
   final ChangeNotifier callback;
   @Override
   public ChangeState apply(int groupIndex) {
      // A disabled save button means there is nothing to store, so no preference is written and no
      // group is recorded.
      if (!saveButton.isEnabled()) return ChangeState.WITHOUT_CHANGES;
      String appCertificate = appCertField.getText().toString().trim();
      String userCertificate = userCertField.getText().toString().trim();
      PrefEditor prefsEditor = PrefStore.open("CERTIFICATES").edit();
      prefsEditor.saveString("appcertificate", appCertificate);
      prefsEditor.saveString("usercertificate", userCertificate);
      prefsEditor.commit();
      callback.markSaved();
      parent.setLastPropGroupEdited(groupIndex);
      return ChangeState.WHITH_CHANGES;
   }
}
