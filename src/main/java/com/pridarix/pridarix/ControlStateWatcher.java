/*
 * Tracks whether a control's property panel differs from its last saved values and enables the
 * undo button when it does. markSaved stores a snapshot string in the spinner's tag, and
 * checkChanged rebuilds the string from the same widgets and compares the two. Both color views
 * need ColorDrawable backgrounds, or currentState throws on the cast.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

class ControlStateWatcher implements ChangeNotifier {
    final ResizableControlView owner;

    final TextView valueView;
    final CheckBox checkBox;
    final RadioButton equalRadio;
    final RadioButton greaterRadio;
    final RadioButton lessRadio;
    final Spinner spinner;
    final Button undoButton;
    final TextView colorLabel;

    @Override
    public void markSaved() {
        // The snapshot lives in the spinner's tag. markSaved must run before
        // checkChanged, or the tag is null.
        spinner.setTag(currentState());
        undoButton.setEnabled(false);
    }

    public String currentState() {
        // Values are joined without separators in a fixed order; for example item 1, colors
        // -16777216 and -1, box ticked and equal chosen give "1-16777216true-1truefalsefalse".
        return "" +
                spinner.getSelectedItemPosition() +
                ((ColorDrawable) valueView.getBackground()).getColor() +
                checkBox.isChecked() +
                ((ColorDrawable) colorLabel.getBackground()).getColor() +
                equalRadio.isChecked() +
                greaterRadio.isChecked() +
                lessRadio.isChecked();
    }

    ControlStateWatcher(ResizableControlView owner, Spinner spinner, TextView valueView, CheckBox checkBox, TextView colorLabel, RadioButton equalRadio, RadioButton greaterRadio, RadioButton lessRadio, Button undoButton) {
        this.owner = owner;
        this.spinner = spinner;
        this.valueView = valueView;
        this.checkBox = checkBox;
        this.colorLabel = colorLabel;
        this.equalRadio = equalRadio;
        this.greaterRadio = greaterRadio;
        this.lessRadio = lessRadio;
        this.undoButton = undoButton;
    }


    @Override
    public void checkChanged() {
        // Undo is enabled exactly while the live string differs from the saved one, so reverting
        // edits by hand disables it again.
        undoButton.setEnabled(!spinner.getTag().equals(currentState()));
    }
}
