/*
 * Sets the thumbnail grid's column count once, after the grid has been measured.
 */
package app.dialog;

import android.view.ViewTreeObserver;

class GridColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ThumbnailPickerDialog gridDialog;

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = gridDialog.grid.getViewTreeObserver();
        // Removing itself first means this runs only once, on the first layout pass.
        observer.removeOnGlobalLayoutListener(this);

        int width = gridDialog.grid.getMeasuredWidth();
        // Integer division drops the remainder; for example, a width of 1000 with a thumbnail size
        // of 240 gives 4 columns, and any width below the size gives 0.
        int columnCount = width / ThumbnailPickerDialog.thumbnailSize;
        gridDialog.grid.setNumColumns(columnCount);

        observer = gridDialog.grid.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
    }

    GridColumnsLayoutListener(ThumbnailPickerDialog thumbnailPickerDialog) {
        gridDialog = thumbnailPickerDialog;
    }
}
