/*
 * Resets the dimension form from the ResizableControlView's left, top, width and height and from
 * the PanelControl's square flag. The square flag also decides whether the height field and its
 * two labels can be edited. The reset leaves nothing to undo, so the listener ends by disabling
 * its button.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

/**
 * Undo of the dimension group: puts the control's position, size and square flag back into the
 * form, then disables the undo button.
 */
class LayoutEditListener implements View.OnClickListener {
    final ResizableControlView control;
    final PanelControl panelControl;
    final EditText editLeft;
    final EditText editTop;
    final EditText editWidth;
    final EditText editHeight;
    final CheckBox chkSquare;
    final TextView txtHeight;
    final TextView txtHeightHelp;
    final Button btnUndo;

    LayoutEditListener(ResizableControlView control, PanelControl panelControl, EditText editLeft, EditText editTop, EditText editWidth, EditText editHeight, CheckBox chkSquare, TextView txtHeight, TextView txtHeightHelp, Button btnUndo) {
        this.control = control;
        this.panelControl = panelControl;
        this.editLeft = editLeft;
        this.editTop = editTop;
        this.editWidth = editWidth;
        this.editHeight = editHeight;
        this.chkSquare = chkSquare;
        this.txtHeight = txtHeight;
        this.txtHeightHelp = txtHeightHelp;
        this.btnUndo = btnUndo;
    }

    @Override
    public void onClick(View v) {
        // The values are printed as integers with Locale.UK, so they read the same on any device
        // locale.
        editLeft.setText(String.format(Locale.UK, "%d", control.left));
        editTop.setText(String.format(Locale.UK, "%d", control.top));
        editWidth.setText(String.format(Locale.UK, "%d", control.width));
        editHeight.setText(String.format(Locale.UK, "%d", control.height));
        // While square is checked, the height field and both of its labels are disabled. Clearing
        // the flag enables them again.
        boolean square = panelControl.isSquare();
        chkSquare.setChecked(square);
        editHeight.setEnabled(!square);
        txtHeight.setEnabled(!square);
        txtHeightHelp.setEnabled(!square);
        // After the reset the form matches the control, so the undo button has nothing left to
        // undo.
        btnUndo.setEnabled(false);
    }
}
