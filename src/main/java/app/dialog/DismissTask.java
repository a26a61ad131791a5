/*
 * A Runnable that dismisses a MessageDialog2, so the dismissal can be posted for later.
 */
package app.dialog;

class DismissTask  implements Runnable {
    final MessageDialog2 dialog;

    DismissTask(MessageDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
