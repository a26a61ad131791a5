/*
 * Puts a circular gauge's two sector end values and three sector colors back into the edit fields
 * and color swatches, then marks that state as saved.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class RestoreDefaultsClickListener implements View.OnClickListener {
    final TextView color1View;
    final EditText nameEdit;
    final EditText dividerEdit;
    final TextView color3View;
    final TextView color2View;
    final ChangeNotifier tracker;
    final CircularGauge owner;

    RestoreDefaultsClickListener(CircularGauge checkBoxOwner, EditText editText, EditText editText2, TextView textView, TextView textView2, TextView textView3, ChangeNotifier changeListener) {
        owner = checkBoxOwner;
        nameEdit = editText;
        dividerEdit = editText2;
        color1View = textView;
        color2View = textView2;
        color3View = textView3;
        tracker = changeListener;
    }

    @Override
    public void onClick(View view) {
        // The numbers are formatted with GalleryImageUtils.formatNumber before they are put in the
        // fields.
        nameEdit.setText(GalleryImageUtils.formatNumber(owner.sector1End));
        dividerEdit.setText(GalleryImageUtils.formatNumber(owner.sector2End));
        color1View.setBackgroundColor(owner.sector1Color);
        color2View.setBackgroundColor(owner.sector2Color);
        color3View.setBackgroundColor(owner.sector3Color);
        // markSaved is used rather than checkChanged, so the restored values become the new
        // baseline.
        tracker.markSaved();
    }
}
