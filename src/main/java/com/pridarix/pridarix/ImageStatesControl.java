/*
 * Displays one image picked from an ordered list of value-conditioned states for a linked data
 * value, and posts an alarm notification when the matched state is marked as an alarm. Live values
 * from onDataReceived, or the stored test value in onAttach, go through findStateForValue, which
 * sets the image file, rotation and selected index from the first matching state; a nonzero
 * request status instead paints an error code over the content. The property editor built by
 * buildStatesView and fillStateRows edits stateSettings through listener objects that all share
 * one change notifier. loadState and saveState move the states and flags to and from JSON, and
 * when writable, a tap opens a state picker tied to the connection.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextPaint;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;
import app.dialog.ThumbnailPickerDialog;

// shows the image of the state that matches the linked value
public class ImageStatesControl extends ImageOverlayProp {

	/**
	 * Index of the state matched by the last lookup, or -1 when none matched or an error arrived;
	 * the write picker opens with it preselected.
	 */
	private int selectedStateIndex = -1;

	/**
	 * When true, onDraw paints the error code text instead of the state image.
	 */
	private boolean showingError = false;

	private TextPaint errorPaint = new TextPaint();

	/**
	 * Status of the latest request; any nonzero value puts the control into error display.
	 */
	private int errorCode = 0;

	/**
	 * Error code that last caused a redraw, so a repeated identical error does not invalidate
	 * again; onResume resets it to 0 so the next error redraws.
	 */
	private int shownErrorCode = 0;

	/**
	 * Static, so the last edited property group is shared by every instance and reopened for the
	 * next control edited.
	 */
	private static int lastPropGroupExpanded = -1;

	/**
	 * Value matched against the states in onAttach, before any live data arrives.
	 */
	double testValueNumeric;

	int stateCount = 0;

	/**
	 * Order matters: findStateForValue returns the first state whose condition holds, so an
	 * earlier broad condition hides later ones.
	 */
	ArrayList<ParameterSettings> stateSettings = new ArrayList<>();

	ControlState connectionData = new ControlState();

	/**
	 * Together with at least one alarm state, this flag makes isDisabled return true, which keeps
	 * the connection alive on pause.
	 */
	boolean	inBackground = false;

	/**
	 * Index of the state whose alarm was last posted, or -1; it stops the same notification
	 * repeating while the value stays in that state.
	 */
	int notifiedStateIndex = -1;

	/**
	 * Shared by every row's up button; it is created in buildStatesView and must exist before
	 * setUpDownStates attaches it.
	 */
	private View.OnClickListener moveUpStateClickListener = null;

	private View.OnClickListener moveDownStateClickListener = null;

	SuppApplication app = SuppApplication.getInstance();

	public ImageStatesControl(Context context, AppState panel) {
		super(context, panel);
		connectionData.divider = 1.0;
		connectionData.stringLength = 128;
		connectionData.owner = this;
		connectionData.visible = false;
		connectionData.minValue = 0;
		connectionData.maxValue = 100;
		connectionData.dataType = 0;
		// Error text is 15 dp scaled by the current zoom; onZoomChanged recomputes it and so also
		// undoes any shrinking done in onDraw.
		errorPaint.setTextSize(panelFragment.dpToZoomedPx(15));
	}

	/**
	 * Synchronises the editor rows with stateSettings: existing row views are reused and refilled,
	 * missing ones are inflated, and surplus ones removed. The first child of the layout is not a
	 * state row and the last is the Add State button, so state i lives at child i + 1.
	 */
	final void fillStateRows(LinearLayout stateLayout, LayoutInflater inflater,
		View.OnClickListener removeListener, View.OnClickListener changeImageListener,
		TextWatcher watchVal, ChangeNotifier notifier, CompoundButton.OnCheckedChangeListener alarmChangeHandler,
		View.OnClickListener rotateListener) {

		ParameterSettings stateEntry;
		RelativeLayout stateRowView;
		RelativeLayout alarmMessageLayout;
		ImageView stateImageView;
		EditText expectedValueInput;
		EditText alarmMessageInput;
		RadioButton conditionEqual, conditionGreater, conditionLess;
		Button deleteStateButton;
		ImageButton rotateButton;

		// Example: a leading item, three rows and the Add button give 5 children, so 3 existing
		// rows can be reused.
		int existingItems = stateLayout.getChildCount() - 2;
		int statesCount = stateSettings.size();

		int i = 0;
		for (ParameterSettings state: stateSettings) {
			stateEntry = state;
			if (i < existingItems) {
				stateRowView = (RelativeLayout) stateLayout.getChildAt(i + 1);
			}
			else { // create the images

				stateRowView = (RelativeLayout) inflater.inflate(R.layout.imagestate_item, null);
				stateLayout.addView(stateRowView, stateLayout.getChildCount() - 1); // the last item is the "Add State" button
			}
			i++;

			stateImageView = (ImageView) stateRowView.findViewById(R.id.imgView);
			expectedValueInput = (EditText) stateRowView.findViewById(R.id.inpStateValue);
			deleteStateButton = (Button) stateRowView.findViewById(R.id.btnDeleteState);
			CheckBox stateCanTriggerAlarm = (CheckBox) stateRowView.findViewById(R.id.chkIsAlarm);
			TextView isAlarmText = (TextView) stateRowView.findViewById(R.id.txtIsAlarm);
			TextView isAlarmHelp = (TextView) stateRowView.findViewById(R.id.txtIsAlarmHelp);
			alarmMessageLayout = (RelativeLayout) stateRowView.findViewById(R.id.relLayAlarmMessage);
			alarmMessageInput = (EditText) stateRowView.findViewById(R.id.inpAlarmMessage);
			conditionEqual = (RadioButton) stateRowView.findViewById(R.id.rdConditionEqual);
			conditionGreater = (RadioButton) stateRowView.findViewById(R.id.rdConditionGreater);
			conditionLess = (RadioButton) stateRowView.findViewById(R.id.rdConditionLess);
			rotateButton = (ImageButton) stateRowView.findViewById(R.id.btnRotate);

			expectedValueInput.setText(GalleryImageUtils.formatNumber(stateEntry.value));
			expectedValueInput.addTextChangedListener(watchVal);
			GalleryImageUtils.showImage(stateImageView, stateEntry.name, stateEntry.position);
			rotateButton.setTag(stateEntry.position);
			stateCanTriggerAlarm.setChecked(stateEntry.required);
			alarmMessageInput.setText(stateEntry.defaultText);
			alarmMessageLayout.setVisibility(stateEntry.required ? View.VISIBLE : View.GONE);
			// The condition code selects the radio: 10 means equal, 20 greater than, 30 less than;
			// any other code leaves all three unchecked.
			switch(stateEntry.maxLength) {
				case 10: conditionEqual.setChecked(true); break;
				case 20: conditionGreater.setChecked(true); break;
				case 30: conditionLess.setChecked(true); break;
			}

			// events handling ------------------------------------

            stateCanTriggerAlarm.setOnCheckedChangeListener(new ToggleVisibilityListener2(this, alarmMessageLayout, notifier));
            expectedValueInput.addTextChangedListener(watchVal);
            alarmMessageInput.addTextChangedListener(watchVal);
            conditionEqual.setOnCheckedChangeListener(alarmChangeHandler);
            conditionGreater.setOnCheckedChangeListener(alarmChangeHandler);
            conditionLess.setOnCheckedChangeListener(alarmChangeHandler);
            rotateButton.setOnClickListener(rotateListener);

            stateImageView.setOnClickListener(changeImageListener);
            deleteStateButton.setOnClickListener(removeListener);
            CheckBoxClickListener4 alarmTextClick = new CheckBoxClickListener4(this, stateCanTriggerAlarm);
            isAlarmText.setOnClickListener(alarmTextClick);
            isAlarmHelp.setOnClickListener(alarmTextClick);

            // Tagging the delete button with its row view lets one shared remove listener tell
            // rows apart.
            deleteStateButton.setTag(stateRowView);

		}
		// Surplus rows are removed from just before the Add button; e.g. 5 old rows and 3 states
		// remove two rows.
		while (statesCount < existingItems) {
			stateLayout.removeViewAt(stateLayout.getChildCount() - 2);
			existingItems--;
		}

		TextView stateQuant = (TextView) stateLayout.findViewById(R.id.txtStatesQuant);
		stateCount = stateSettings.size();
		// The count label uses Locale.UK so the number format does not vary with the device
		// locale.
		stateQuant.setText(String.format(Locale.UK, context.getString(R.string.states_quantity), stateCount));
		application.getPropsActivity().hideKeyboard();
	}

	private void notifyAlarmOnce(int stateIndex) {
		// post the notification only once for every state reached
		if (panelFragment.isAlarmSilenced())
			return;
		// A silenced panel returns before recording the index, so once unsilenced the same state
		// can still notify.
		if (notifiedStateIndex != stateIndex) {
			showAlarmNotification(stateIndex);
			notifiedStateIndex = stateIndex;
		}
	}

	/**
	 * Posts a notification carrying the state's alarm message; tapping it opens MainActivity
	 * single-top with the alarm log action. The message is also written to the panel's event log.
	 */
	private void showAlarmNotification(int stateIndex) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(RecordingAction.ACTION_ALARM_LOG);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Resources resources = getResources();
		// The app icon is scaled to the platform's large notification icon size.
		int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
		int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
		Bitmap bitmapImage = BitmapFactory.decodeResource(resources, R.mipmap.ic_pridarix);

		// Vibration
		long[] vibrateArray = new long[] {0, 500, 500, 500, 500, 500, 500};

		// Message, localized name and current time are joined; the string's hash becomes the
		// notification id, so alarms differing in text or time normally post separate
		// notifications instead of replacing one another.
		String uniqueSignature = stateSettings.get(stateIndex).defaultText + context.getString(R.string.in_name) + panelFragment.getCurrentTimeString();
		androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "channel_alarm_notify_id")
				.setContentTitle(context.getString(R.string.pridarix_alarm_name))
				.setTicker(stateSettings.get(stateIndex).defaultText)
				.setContentText(uniqueSignature)
				.setSmallIcon(R.drawable.notify_alarm)
				.setLargeIcon(Bitmap.createScaledBitmap(bitmapImage, width, height, false))
				.setContentIntent(pendingIntent)
				.setOngoing(false)
				.setAutoCancel(true)
				.setVibrate(!MainActivity.isNotificationVibrate() ? null : vibrateArray)
				.setSound(!MainActivity.isSoundOn() ? null : MainActivity.getNotificationUri());
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(uniqueSignature.hashCode(), notificationBuilder.build());
		panelFragment.logEvent(stateSettings.get(stateIndex).defaultText);
	}

	/**
	 * Walks the states in order and returns the image of the first whose condition holds, also
	 * setting selectedStateIndex and rotation. Example: states [>50 "hot", <10 "cold"] with value
	 * 60 return "hot" at index 0; with value 30 nothing matches. Matching an alarm state notifies
	 * once; matching a non-alarm state or none resets notifiedStateIndex, so re-entering an alarm
	 * state notifies again. With no match the result is empty and rotation keeps its previous
	 * value.
	 */
	private String findStateForValue(double value) {
		String image = "";
		int stateIndex = 0;
		for (ParameterSettings state: stateSettings) {
			// A state with any code other than 10, 20 or 30 never matches and is passed over.
			switch (state.maxLength) {
				case 10:
					// Exact double comparison, so 1.0000001 does not match a state value of 1.
					if (value == state.value) {
						selectedStateIndex = stateIndex;
						if (state.required)
							notifyAlarmOnce(stateIndex); // consider whether the value triggers an alarm message
						else
							notifiedStateIndex = -1;
						image = state.name;
						rotation = state.position;
						return image;
					}
					break;
				case 20:
					if (value > state.value) {
						selectedStateIndex = stateIndex;
						if (state.required)
							notifyAlarmOnce(stateIndex); // consider whether the value triggers an alarm message
						else
							notifiedStateIndex = -1;
						image = state.name;
						rotation = state.position;
						return image;
					}
					break;
				case 30:
					if (value < state.value) {
						selectedStateIndex = stateIndex;
						if (state.required)
							notifyAlarmOnce(stateIndex); // consider whether the value triggers an alarm message
						else
							notifiedStateIndex = -1;
						image = state.name;
						rotation = state.position;
						return image;
					}
					break;
			}
			stateIndex++;
		}
		selectedStateIndex = -1;
		notifiedStateIndex = -1;
		return image;
	}

	@Override
	public String getClassName() {
		return context.getString(R.string.imagestates_class_name);
	}

	@Override
	public String getClassNameHelp() {
		return context.getString(R.string.imagestates_newcontrol_help);
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_control_image_states;
	}

	@Override
	public String getRealClassName() {
		return "ImageStates";
	}

	@Override
	public int getPropGroupCount() {
		return 5;
	}

	@Override
	public String getGroupName(int index) {
		// Groups 3 and 4 belong to this control; every other index falls through to the parent.
		if (index == 3) {
			return getContext().getString(R.string.linkedvalue_group_name);
		}
		if (index == 4) {
			return getContext().getString(R.string.textstates_group_name);
		}
		return super.getGroupName(index);
	}

	// defines which group will be opened
	@Override
	public int getPropGroupToExpand() {
		// Before any group has been edited, the state list (group 4) opens first.
		if (lastPropGroupExpanded != -1)
			return lastPropGroupExpanded;
		else return 4;
	}

	@Override
	public void setLastPropGroupEdited(int group) {
		lastPropGroupExpanded = group;
	}

	@Override
	public View createPropertyView(int groupIndex, Activity context) {
		if (groupIndex == 3) {
			return panelFragment.createLinkedValueView(connectionData, this,
					context, groupIndex, true, null);
		}
		if (groupIndex == 4) {
			return buildStatesView(context, groupIndex);
		}
		return super.createPropertyView(groupIndex, context);
	}

	/**
	 * Inflates the state editor, wires every listener to one shared change notifier, fills the
	 * rows from stateSettings and registers an apply action for the group. The move listeners must
	 * be assigned before setUpDownStates, and markSaved is called only after every widget holds
	 * its loaded value.
	 */
	private View buildStatesView(Activity context, int groupIndex) {


		Button newStateButton;
		Button undoChangesButton;
		TextView stateQuant;
		CheckBox writableCheck;
		CheckBox inBackgoundCheck;
		EditText testValueInput;
		TextView writableText;
		TextView writableHelp;
		TextView inBackgoundText;
		TextView inBackgoundHelp;

		LinearLayout statesLayout;
		CompoundButton.OnCheckedChangeListener alarmChangeHandler;

		ChangeNotifier changeNotifier;
		LayoutInflater inflater = context.getLayoutInflater();
		View contentView = inflater.inflate(R.layout.propimagestates_child, null);

		// find the widgets
		newStateButton = (Button) contentView.findViewById(R.id.btnNewState);
		undoChangesButton = (Button) contentView.findViewById(R.id.btnUndoImageStates);
		stateQuant = (TextView) contentView.findViewById(R.id.txtStatesQuant);
		writableCheck = (CheckBox) contentView.findViewById(R.id.chkWritable);
		writableText = (TextView) contentView.findViewById(R.id.txtWritable);
		writableHelp = (TextView) contentView.findViewById(R.id.txtWritableHelp);
		inBackgoundText = (TextView) contentView.findViewById(R.id.txtInBackgound);
		inBackgoundHelp = (TextView) contentView.findViewById(R.id.txtInBackgoundHelp);
		inBackgoundCheck = (CheckBox) contentView.findViewById(R.id.chkInBackgound) ;
		testValueInput = (EditText) contentView.findViewById(R.id.inpTestValue);

		// change notifier
		changeNotifier = new SettingsStateFormatter(this, contentView, testValueInput,
				writableCheck, inBackgoundCheck, undoChangesButton, newStateButton);
		// text change listener
		TextChangeWatcher textChangeWatcher = new TextChangeWatcher(changeNotifier);

		moveUpStateClickListener =
				new MoveUpClickListener(this, contentView, changeNotifier);
		moveDownStateClickListener =
				new MoveDownClickListener2(this, contentView, changeNotifier);
		RemoveStateClickListener2 removeStateListener =
				new RemoveStateClickListener2(this, contentView, newStateButton, stateQuant, context, changeNotifier);
		RotateImageClickListener changeImageListener =
				new RotateImageClickListener(this, context, changeNotifier);

		// reset the view to load the values properly
		writableCheck.setChecked(connectionData.writable);
		// The checkboxes and test value are loaded before their change listeners are attached
		// below, so loading them does not report an edit.
		inBackgoundCheck.setChecked(inBackground);
		testValueInput.setText(GalleryImageUtils.formatNumber(testValueNumeric));
		testValueInput.addTextChangedListener(textChangeWatcher);

		CheckBoxClickListener3 evtWritableCheck = new CheckBoxClickListener3(this, writableCheck);
		writableText.setOnClickListener(evtWritableCheck);
		writableHelp.setOnClickListener(evtWritableCheck);

		ProxyCheckClickListener2 sliderClick = new ProxyCheckClickListener2(this, inBackgoundCheck);
		inBackgoundText.setOnClickListener(sliderClick);
		inBackgoundHelp.setOnClickListener(sliderClick);

		CheckedChangeListener2 checkChangeListener = new CheckedChangeListener2(this, changeNotifier);
		writableCheck.setOnCheckedChangeListener(checkChangeListener);
		inBackgoundCheck.setOnCheckedChangeListener(checkChangeListener);

		alarmChangeHandler = new RefreshCheckListener(this, changeNotifier);
		RotateRowClickListener rotateListener = new RotateRowClickListener(this, changeNotifier);

		// fill the states in the dialog and get the groups
		statesLayout = (LinearLayout) contentView;
		fillStateRows(statesLayout, inflater, removeStateListener, changeImageListener,
				textChangeWatcher, changeNotifier, alarmChangeHandler, rotateListener);

		// set up up/down events for the states items
		setUpDownStates(statesLayout);

		// Excluding the leading item and the Add button, ten rows make 12 children and disable the
		// button.
		newStateButton.setEnabled((statesLayout.getChildCount() - 2) < 10); // avoid creating a lot of items
		newStateButton.setOnClickListener(
				new AddStateClickListener2(this, contentView, inflater, rotateListener,
						removeStateListener, changeImageListener, textChangeWatcher, changeNotifier,
						alarmChangeHandler, newStateButton, stateQuant, context));

		changeNotifier.markSaved();

		// this makes the dialog notify the control and able to undo the changes
		registerListener(groupIndex, new ApplyChangesAction(this, undoChangesButton, contentView, context, testValueInput, writableCheck, inBackgoundCheck, changeNotifier));

		undoChangesButton.setOnClickListener(
				new RowRefreshClickListener(this, undoChangesButton, contentView,
						inflater, removeStateListener, changeImageListener, textChangeWatcher,
						changeNotifier, alarmChangeHandler, rotateListener,
						writableCheck, inBackgoundCheck, testValueInput, newStateButton)
		);
		return contentView;
	}

	/**
	 * A read-only connection gets a long beep and an error dialog; otherwise a thumbnail picker
	 * over the states opens with the current state selected.
	 */
	private void chooseWriteValue(ConnectionDevice reflector) {
		if (reflector.isReadOnly(connectionData)) {
			GalleryImageUtils.beepLong();
			new MessageDialog(context,
					context.getString(R.string.write_error),
					context.getString(R.string.error_is_read_only), null).show();
			return;
		}

		ThumbnailPickerDialog stateSelector = new ThumbnailPickerDialog(context, stateSettings, selectedStateIndex);
		SeekCallback onSelect = new SeekCallback(this, reflector, reflector);
		stateSelector.setListener(onSelect);
		stateSelector.show();
	}

	@Override
	public void setDefaultValues(boolean newControl) {
		top = 0;
		left = 0;
		// An existing control is sized to 120 snapped to the panel step, a new one to the gallery
		// item size; height matches width for a square.
		if (!newControl)
			width = panelFragment.snapToStep(120.0F);
		else
			width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);

		height = width;
		applyLayoutParams();
		setBorderType(0);
		setBackColor(0);
		testValueNumeric = 0;
		// add at least one state to enable the item in the control creation process
		ParameterSettings state = new ParameterSettings(this);
		state.name = "lheibpfwsys/imagestatesdefault.png";
		state.value = 0;
		stateSettings.add(state);
	}

	@Override
	public void onResume() {
		// Dropping the cached frame, image and selection forces the image to be chosen again on
		// the next lookup.
		staticFrame = null;
		imageFile = "";
		selectedStateIndex = -1;
		shownErrorCode = 0;
		invalidate();
	}

	@Override
	public void onZoomChanged() {
		super.onZoomChanged();
		errorPaint.setTextSize(panelFragment.dpToZoomedPx(15));
	}

	@Override
	public ControlState getConnectionData() {
		return connectionData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!showingError)
			super.onDraw(canvas);
		else {
			// Error mode draws the base content, then the error code text centered over it.
			drawContent(canvas);
			String errorContent = String.format(Locale.getDefault(), "%s %d",
					context.getString(R.string.error_prefix_name), errorCode);
			clipToShape(canvas);

			float textWidth = errorPaint.measureText(errorContent);
			if (textWidth > getWidth()) {
				// Scales the font by the overflow ratio; e.g. text 200 px wide in a 100 px view
				// halves the size. The smaller size stays in errorPaint until onZoomChanged.
				errorPaint.setTextSize(errorPaint.getTextSize() * (getWidth() / textWidth));
				textWidth = errorPaint.measureText(errorContent);
			}
			float textSize = errorPaint.getTextSize();
			// Centering example: view 100 px wide and text 60 px gives x = 20; the baseline at
			// height/2 + textSize/2 sits the text roughly in the middle vertically.
			canvas.drawText(errorContent, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textSize / 2, errorPaint);
		}
	}

	@Override
	public boolean isDraggable() {
		return true;
	}

	@Override
	protected void onLayoutRefresh() {
		// show a dialog to select the writable value
		if (!connectionData.writable)
			return;
		// A missing connection shows error 1 and beeps instead of opening the picker.
		ConnectionDevice reflector = panelFragment.findConnection(connectionData.connectionName);
		if (reflector == null) {
			new MessageDialog(context, context.getString(R.string.write_error),
					String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), 1), null).show();
			GalleryImageUtils.beepLong();
			return;
		}
		chooseWriteValue(reflector);
	}

	@Override
	public void onAttach() {
		// The test value picks the initial image when attached, before any live data arrives.
		showingError = false;
		errorCode = 0;
		double value = testValueNumeric;
		setImageFile(findStateForValue(value));
		staticFrame = null; // ensures the image is refreshed if replaced at runtime
		if (errorCode != 0) {
			showingError = true;
		}
		restartAnimation();
		invalidate();
	}

	/**
	 * A zero status picks the image from the value; a nonzero one clears image and selection and
	 * shows the error, redrawing only when the code differs from the last shown. The cached frame
	 * is dropped and animation restarted only when image or rotation actually changed, so repeated
	 * values within one state cost no redraw.
	 */
	@Override
	public void onDataReceived(ReadWriteRequest requestResult) {
		// Image and rotation are captured before the lookup so a change can be detected
		// afterwards.
		String prevState = imageFile;
		errorCode = requestResult.status;
		int prevRotation = rotation;
		if (errorCode == 0) {
			showingError = false;
			imageFile = findStateForValue(requestResult.value);
		}
		if (requestResult.status != 0) {
			selectedStateIndex = -1;
			imageFile = "";
			showingError = true;
			if (errorCode != shownErrorCode) {
				invalidate();
				shownErrorCode = errorCode;
			}
		}
		if (!prevState.equals(imageFile) || rotation != prevRotation) {
			staticFrame = null;
			restartAnimation();
			invalidate();
		}
	}

	@Override
	public void attachHandler(Map preferences, WriteErrorHandler writeErrorHandler) {
		// In background alarm mode the connection is asked to persist while the app is paused.
		if (isDisabled()) { // keep the connection alive
			ConnectionDevice reflector = connectionData.connection;
			if (reflector != null) {
				reflector.setConnPersistOnPause(true);
			}
		}
	}

	@Override
	public boolean isDisabled() {
		// keep working as a background control on resume
		if (inBackground) {
			// Returns true only when inBackground is set and at least one state is marked as an
			// alarm.
			for (ParameterSettings state: stateSettings) {
				if (state.required)
					return true;
			}
		}
		return false;
	}

	@Override
	public void loadState(JSONObject state) {
		// Connection data is read first; the parent's loadState runs last with the same object.
		panelFragment.readConnectionData(connectionData, state);
		// Cleared first so loading replaces the states instead of appending to them.
		stateSettings.clear();
		try {
			JSONArray statesArray = state.getJSONArray("states");
			if (statesArray != null) {
				int len = statesArray.length();
				for (int i = 0;i < len;i++){
					JSONObject loadedItem = statesArray.getJSONObject(i);
					ParameterSettings stateEntry = new ParameterSettings(this);
					// Each field is read on its own, so a missing key leaves just that field at
					// its ParameterSettings default while the rest of the state still loads.
					try {
						stateEntry.name = loadedItem.getString("imagestateimage");
					}
					catch (JSONException ex) {}
					try {
						stateEntry.value = loadedItem.getDouble("imagestatevalue");
					}
					catch (JSONException ex) {}
					try {
						stateEntry.required = loadedItem.getBoolean("stateisalarm");
					}
					catch (JSONException ex) {}
					try {
						stateEntry.defaultText = loadedItem.getString("statealarmmessage");
					}
					catch (JSONException ex) {}
					try {
						stateEntry.maxLength = loadedItem.getInt("statecondition");
					}
					catch (JSONException ex) {}
					try {
						stateEntry.position = loadedItem.getInt("staterotation");
					}
					catch (JSONException ex) {rotation = 0;}
					stateSettings.add(stateEntry);
				}
			}
		}
		catch (JSONException ex) {}
		// The top-level flags are optional as well; a missing key keeps the current value.
		try {
			connectionData.writable = state.getBoolean("writable");
		}
		catch (JSONException ex) {}
		try {
			testValueNumeric = state.getDouble("testvaluenumeric");
		}
		catch (JSONException ex) {}
		try {
			inBackground = state.getBoolean("inbackground");
		}
		catch (JSONException ex) {}
		super.loadState(state);
	}

	/**
	 * Numbers each row and wires its move buttons to the shared listeners; children lacking either
	 * button are skipped.
	 */
	final void setUpDownStates(LinearLayout stateLayout) {

		for (int i = 0; i < stateLayout.getChildCount(); i++) {
			View stateRowView = stateLayout.getChildAt(i);
			View moveUp = stateRowView.findViewById(R.id.btnMoveUp);
			View moveDown = stateRowView.findViewById(R.id.btnMoveDown);
			TextView stateOrder = (TextView) stateRowView.findViewById(R.id.txtStateNumber);
			if (moveUp == null || moveDown == null)
				continue;
			moveUp.setTag(stateRowView);
			moveDown.setTag(stateRowView);
			moveUp.setOnClickListener(moveUpStateClickListener);
			moveDown.setOnClickListener(moveDownStateClickListener);
			// The first state row is child 1, so it cannot move up; the last is child
			// childCount-2, so it cannot move down. Example: 3 states give 5 children, and the row
			// at index 3 has down disabled. The shown number equals the child index, so the first
			// state is numbered 1.
			moveUp.setEnabled(i > 1);
			moveDown.setEnabled(i < (stateLayout.getChildCount() - 2));
			stateOrder.setText(String.format(Locale.UK, context.getString(R.string.state_order), i));
		}
	}

	@Override
	public void saveState(JSONObject state, boolean globalSave) {
		// The parent writes its keys first; the keys written here are the ones loadState reads
		// back.
		super.saveState(state, globalSave);
		JSONArray statesArray;

		panelFragment.writeConnectionData(connectionData, state);
		statesArray = new JSONArray();
		try {
			for (ParameterSettings stateEntry: stateSettings) {
				JSONObject logItem = new JSONObject();

				// On a global save, any image path not containing "lheibpfw" flags the panel for
				// external sharing.
				if (globalSave && !stateEntry.name.contains("lheibpfw"))
					panelFragment.setShareExternal();

				logItem.put("imagestateimage", stateEntry.name);
				logItem.put("imagestatevalue", stateEntry.value);
				logItem.put("stateisalarm", stateEntry.required);
				logItem.put("statealarmmessage", stateEntry.defaultText);
				logItem.put("statecondition", stateEntry.maxLength);
				logItem.put("staterotation", stateEntry.position);
				statesArray.put(logItem);
			}
			state.put("states", statesArray);
			state.put("writable", connectionData.writable);
			state.put("testvaluenumeric", testValueNumeric);
			state.put("inbackground", inBackground);
		}
		catch (JSONException ex) {}
	}
}
