/*
 * Close-button listener that dismisses the alarm log dialog, which then runs its onStop cleanup.
 */
package app.dialog;

import android.view.View;

class AlarmLogCloseListener implements View.OnClickListener {
    final AlarmLogDialog dialog;

    AlarmLogCloseListener(AlarmLogDialog alarmLogDialog) {
        dialog = alarmLogDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
