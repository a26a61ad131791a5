/*
 * Sets the asset grid's column count once, after its first layout, as measured width divided by
 * thumbnail size.
 */
package app.dialog;

import android.view.ViewTreeObserver;

class ColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AssetPickerDialog dialog;

    ColumnsLayoutListener(AssetPickerDialog assetPickerDialog) {
        dialog=assetPickerDialog;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layout passes do not recompute; 1080 px / 200 px gives 5 columns.
        dialog.grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int width = dialog.grid.getMeasuredWidth();
        dialog.grid.setNumColumns(width / AssetPickerDialog.thumbnailSize);
    }
}
