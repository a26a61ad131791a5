package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Change tracker of the trend's channels group. The snapshot lists every channel row in order:
 * name, divider, plot colour and the row's linked value (connection, address, data type, string
 * length), so adding, removing, moving or editing a row enables the undo button.
 */
class PropGroupChangeTracker implements ChangeNotifier {
	final PropGroupsEditor owner;
	final View container;
	final Button newChannelButton;
	final Button undoButton;
	private String savedState;

	PropGroupChangeTracker(PropGroupsEditor owner, View container, Button newChannelButton, Button undoButton) {
		this.owner = owner;
		this.container = container;
		this.newChannelButton = newChannelButton;
		this.undoButton = undoButton;
	}

	String snapshotState() {
		StringBuilder state = new StringBuilder();
		LinearLayout rows = (LinearLayout) container;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			EditText name = row.findViewById(R.id.inpChannelName);
			if (name == null) {
				continue;
			}
			EditText divider = row.findViewById(R.id.inpDivider);
			TextView color = row.findViewById(R.id.vwPlotColor);
			Spinner connection = row.findViewById(R.id.spiConnection);
			EditText address = row.findViewById(R.id.inpAddress);
			Spinner dataType = row.findViewById(R.id.spiDataType);
			EditText strLen = row.findViewById(R.id.inpStrLen);
			state.append(name.getText()).append('\n').append(divider.getText()).append('\n')
					.append(((ColorDrawable) color.getBackground()).getColor()).append('\n')
					.append(connection != null ? connection.getSelectedItemPosition() : -1).append('\n')
					.append(address != null ? address.getText() : "").append('\n')
					.append(dataType != null ? dataType.getSelectedItemPosition() : -1).append('\n')
					.append(strLen != null ? strLen.getText() : "").append('\n');
		}
		return state.toString();
	}

	@Override
	public void markSaved() {
		savedState = snapshotState();
		undoButton.setEnabled(false);
	}

	@Override
	public void checkChanged() {
		undoButton.setEnabled(!snapshotState().equals(savedState));
	}
}
