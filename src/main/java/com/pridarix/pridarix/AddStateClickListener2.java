/*
 * Appends a new state row to the image-states editor when clicked. It reads the value of the
 * current last row, inflates imagestate_item and inserts it just before the container's final
 * child. It then fills in defaults and hooks each widget to the listeners and text watcher given
 * at construction, which every row shares. Afterwards it sets the add button's enabled state,
 * increments dialog.stateCount and shows it in countLabel, refreshes the up/down controls through
 * dialog.setUpDownStates and reports the edit through updater.checkChanged().
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

class AddStateClickListener2 implements View.OnClickListener
{
	final ImageStatesControl dialog;
	final View statesContainer;
	final LayoutInflater inflater;
	final View.OnClickListener rotateClickListener;
	final View.OnClickListener deleteClickListener;
	final View.OnClickListener imageClickListener;
	final TextWatcher textWatcher;
	final ChangeNotifier updater;
	final CompoundButton.OnCheckedChangeListener checkChangeListener;
	final Button addButton;
	final TextView countLabel;
	final Activity activity;

	AddStateClickListener2(ImageStatesControl dialog, View statesContainer, LayoutInflater inflater,
						   View.OnClickListener rotateClickListener, View.OnClickListener deleteClickListener,
						   View.OnClickListener imageClickListener,
						   TextWatcher textWatcher,
						   ChangeNotifier updater,
						   CompoundButton.OnCheckedChangeListener checkChangeListener,
						   Button addButton,
						   TextView countLabel,
						   Activity activity)
	{
		this.dialog = dialog;
		this.statesContainer = statesContainer;
		this.inflater = inflater;
		this.rotateClickListener = rotateClickListener;
		this.deleteClickListener = deleteClickListener;
		this.imageClickListener = imageClickListener;
		this.textWatcher = textWatcher;
		this.updater = updater;
		this.checkChangeListener = checkChangeListener;
		this.addButton = addButton;
		this.countLabel = countLabel;
		this.activity = activity;
	}

	public void onClick(View v)
	{
		long newStateValue = 0;

		// New rows go in at index childCount-1, so the final child stays last and the newest row
		// sits at childCount-2. With fewer than two children the index is negative, getChildAt
		// returns null, the instanceof test fails and the new value stays 0.
		View lastChild = (View)((LinearLayout) statesContainer).getChildAt(((LinearLayout) statesContainer).getChildCount() - 2);
		if ((lastChild instanceof RelativeLayout) && (lastChild.findViewById(R.id.inpStateValue) != null)) {
			EditText txtStateValue = (EditText) lastChild.findViewById(R.id.inpStateValue);
			try {
				// The text is parsed as a double and truncated before one is added, so "3.7" gives
				// 4 and "-2.5" gives -1. Empty or non-numeric text throws and falls back to 0.
				newStateValue = (long)Double.parseDouble(txtStateValue.getText().toString()) + 1;
			} catch (Exception e) {
				newStateValue = 0;
			}
		}

		RelativeLayout layState = (RelativeLayout)inflater.inflate(R.layout.imagestate_item, null);
		((LinearLayout)statesContainer).addView(layState, ((LinearLayout) statesContainer).getChildCount() - 1);

		ImageView imgState = (ImageView) layState.findViewById(R.id.imgView);
		EditText txtStateValue = (EditText) layState.findViewById(R.id.inpStateValue);
		Button btnDeleteState = (Button) layState.findViewById(R.id.btnDeleteState);
		final CheckBox chkIsAlarm = (CheckBox) layState.findViewById(R.id.chkIsAlarm);
		final TextView txtIsAlarm = (TextView) layState.findViewById(R.id.txtIsAlarm);
		final TextView txtIsAlarmHelp = (TextView) layState.findViewById(R.id.txtIsAlarmHelp);
		final RelativeLayout relLayAlarmMessage = (RelativeLayout) layState.findViewById(R.id.relLayAlarmMessage);
		EditText txtAlarmMessage = (EditText) layState.findViewById(R.id.inpAlarmMessage);
		RadioButton rdConditionEqual = (RadioButton) layState.findViewById(R.id.rdConditionEqual);
		RadioButton rdConditionGreater = (RadioButton) layState.findViewById(R.id.rdConditionGreater);
		RadioButton rdConditionLess = (RadioButton) layState.findViewById(R.id.rdConditionLess);
		ImageButton btnRotate = (ImageButton) layState.findViewById(R.id.btnRotate);

		GalleryImageUtils.showImage(imgState, "lheibpfwsys/imagestatesdefault.png", 0);

		// One rotate listener serves every row, so each button keeps its own Integer tag, starting
		// at 0.
		btnRotate.setTag(Integer.valueOf(0));
		btnRotate.setOnClickListener(rotateClickListener);

		// Locale.UK keeps the digits ASCII whatever the device locale.
		txtStateValue.setText(String.format(Locale.UK, "%d", newStateValue));

		btnDeleteState.setOnClickListener(deleteClickListener);
		// The tag holds the whole row, so the shared delete listener can reach it from the clicked
		// button.
		btnDeleteState.setTag(layState);

		imgState.setOnClickListener(imageClickListener);

		txtStateValue.addTextChangedListener(textWatcher);
		txtAlarmMessage.addTextChangedListener(textWatcher);

		txtStateValue.requestFocus();
		dialog.application.getPropsActivity().hideKeyboard();

		chkIsAlarm.setOnCheckedChangeListener(new VisibilityToggleListener(this, relLayAlarmMessage));

		// A single ToggleCheckClickListener is shared by both labels, so tapping either text acts
		// on chkIsAlarm.
		ToggleCheckClickListener tccl = new ToggleCheckClickListener(this, chkIsAlarm);
		txtIsAlarm.setOnClickListener(tccl);
		txtIsAlarmHelp.setOnClickListener(tccl);

		rdConditionEqual.setOnCheckedChangeListener(checkChangeListener);
		rdConditionGreater.setOnCheckedChangeListener(checkChangeListener);
		rdConditionLess.setOnCheckedChangeListener(checkChangeListener);

		// childCount-2 is compared with 10: with 12 children the button is disabled, and with 11
		// it stays enabled.
		addButton.setEnabled(((LinearLayout)statesContainer).getChildCount() - 2 < 10);

		// The pre-increment already raises stateCount by one; assigning its result back changes
		// nothing further.
		dialog.stateCount = ++dialog.stateCount;
		countLabel.setText(String.format(Locale.UK, activity.getString(R.string.states_quantity), dialog.stateCount));
		// Runs after the insertion because the new row changes which row is last.
		dialog.setUpDownStates(((LinearLayout)statesContainer));
		updater.checkChanged();
	}
}
