/*
 * Validates the default panel password form and stores it when the apply step runs. Both entries
 * are trimmed and must match. A non-empty password must have at least 4 characters. On success the
 * password and the keep-expert flag are stored through MainActivity, settings are saved, and the
 * change baseline is reset.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import app.changes.ChangeState;

class PasswordSaveListener implements ApplyCallback {
    final DefaultPanelSettings settings;
    final Activity activity;
    final Button btnSaveDfltPassword;
    final EditText inpDfltPanelPassword;
    final EditText inpDfltPanelPassword2;
    final CheckBox requestPassword;
    final ChangeNotifier saver;

    PasswordSaveListener(DefaultPanelSettings defaultPanelSettings, Button button, EditText editText, EditText editText2, Activity activity, CheckBox checkBox, ChangeNotifier dirtyTracker) {
        this.settings = defaultPanelSettings;
        this.btnSaveDfltPassword = button;
        this.inpDfltPanelPassword = editText;
        this.inpDfltPanelPassword2 = editText2;
        this.activity = activity;
        this.requestPassword = checkBox;
        this.saver = dirtyTracker;
    }

    @Override // ApplyCallback
    public ChangeState apply(int propGroupIndex) {
        // A disabled save button means no edits, so WITHOUT_CHANGES is returned.
        if (!this.btnSaveDfltPassword.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        String password = this.inpDfltPanelPassword.getText().toString().trim();
        String password2 = this.inpDfltPanelPassword2.getText().toString().trim();
        // On a mismatch the repeat field is the one flagged.
        if (!password.equals(password2)) {
            this.settings.app12.getPropsActivity().firstInvalidField = this.inpDfltPanelPassword2;
            String errorRepeatPassword = this.activity.getResources().getString(R.string.passwords_dont_match_error);
            Toast.makeText(this.activity, errorRepeatPassword, 1).show();
            return ChangeState.CAN_NOT;
        }
        int passwordLen = password.length();
        // An empty password passes, and lengths 1 to 3 fail. For example, "abc" is rejected and
        // "abcd" is accepted.
        if (passwordLen > 0 && passwordLen < 4) {
            this.settings.app12.getPropsActivity().firstInvalidField = this.inpDfltPanelPassword;
            String errorPasswordLength = String.format(Locale.UK, this.activity.getString(R.string.password_too_short), 4);
            Toast.makeText(this.activity, errorPasswordLength, 1).show();
            return ChangeState.CAN_NOT;
        }
        // Both values are set before saveSettings so the save includes them.
        MainActivity.setExpertPassword(password);
        MainActivity.setKeepExpert(this.requestPassword.isChecked());
        MainActivity.saveSettings();
        this.saver.markSaved();
        this.settings.setLastPropGroupEdited(propGroupIndex);
        return ChangeState.WHITH_CHANGES;
    }
}
