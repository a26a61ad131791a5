/*
 * Runnable that simulates a tap on the row at a given position in NewControlDialog's recycler
 * view. A position of -1 means there is nothing to click.
 */
package app.dialog;

class ClickPositionRunnable implements Runnable {
    final NewControlDialog owner;
    final int position;

    ClickPositionRunnable(NewControlDialog owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        if (position != -1) {
            owner.recyclerView.getLayoutManager().findViewByPosition(position).performClick();
        }
    }
}
