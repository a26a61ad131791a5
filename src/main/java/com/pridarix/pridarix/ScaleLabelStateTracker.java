package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Change tracker of a scale label group (trend and gauges): label text, typeface, colour and text
 * size. The saved snapshot lives in the label field's tag; the undo button is enabled while the
 * form differs from it.
 */
class ScaleLabelStateTracker implements ChangeNotifier {
	final ResizableControlView owner;
	final EditText labelField;
	final Spinner typefaceSpinner;
	final TextView colorView;
	final EditText sizeField;
	final Button undoButton;

	ScaleLabelStateTracker(ResizableControlView owner, EditText labelField, Spinner typefaceSpinner, TextView colorView, EditText sizeField, Button undoButton) {
		this.owner = owner;
		this.labelField = labelField;
		this.typefaceSpinner = typefaceSpinner;
		this.colorView = colorView;
		this.sizeField = sizeField;
		this.undoButton = undoButton;
	}

	String snapshotState() {
		return labelField.getText().toString() + "\n" + typefaceSpinner.getSelectedItemPosition() + "\n"
				+ ((ColorDrawable) colorView.getBackground()).getColor() + "\n" + sizeField.getText().toString();
	}

	@Override
	public void markSaved() {
		labelField.setTag(snapshotState());
		undoButton.setEnabled(false);
	}

	@Override
	public void checkChanged() {
		undoButton.setEnabled(!snapshotState().equals(labelField.getTag()));
	}
}
