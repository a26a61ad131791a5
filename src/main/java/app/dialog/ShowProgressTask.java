/*
 * Makes a WaitDialog's progress bar visible; WaitDialog posts it with a delay so the bar appears
 * only after that time.
 */
package app.dialog;

import android.view.View;

class ShowProgressTask implements Runnable {
    final WaitDialog dialog;

    ShowProgressTask(WaitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.progressBar.setVisibility(View.VISIBLE);
    }
}
