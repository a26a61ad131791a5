package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The square box of the dimension group: a square control takes its height from its width, so
 * the height input is disabled while the box is ticked.
 */
class SquareClickListener implements View.OnClickListener {
    final ResizableControlView control;
    final CheckBox chkSquare;
    final EditText editHeight;
    final TextView txtHeight;
    final TextView txtHeightHelp;

    SquareClickListener(ResizableControlView control, CheckBox chkSquare, EditText editHeight, TextView txtHeight, TextView txtHeightHelp) {
        this.control = control;
        this.chkSquare = chkSquare;
        this.editHeight = editHeight;
        this.txtHeight = txtHeight;
        this.txtHeightHelp = txtHeightHelp;
    }

    @Override
    public void onClick(View v) {
        boolean square = chkSquare.isChecked();
        editHeight.setEnabled(!square);
        txtHeight.setEnabled(!square);
        txtHeightHelp.setEnabled(!square);
    }
}
