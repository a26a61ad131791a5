/*
 * Click listener for picker cells; it reads the item index from the view's tag, reports that
 * item's value and always closes the dialog.
 */
package app.dialog;

import android.view.View;

import com.pridarix.pridarix.ParameterSettings;

class ItemTagClickListener implements View.OnClickListener {
    final ThumbnailPickerDialog dialog;

    ItemTagClickListener(ThumbnailPickerDialog thumbnailPickerDialog) {
        dialog = thumbnailPickerDialog;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer, or the unboxing cast fails.
        int itemIndex = (Integer) view.getTag();
        // An index outside the list skips the callback, but the dialog is still dismissed.
        if (itemIndex >= 0 && itemIndex < dialog.selectableItems.size()) {
            dialog.listener.onValueChanged(((ParameterSettings) dialog.selectableItems.get(itemIndex)).value);
        }
        dialog.dismiss();
    }
}
