/*
 * Shows one of a list of user-defined text states on a panel control, choosing it by testing each
 * received numeric value against each state's condition (equal, greater or less) in list order. A
 * matching state marked as an alarm raises a system notification and logs the event, once per
 * change of matched alarm state. The control saves and restores its states, connection settings,
 * test value and background flag as JSON. It also builds an editable property panel of state rows
 * with add, delete, reorder and undo, and, when writable, opens a state selection dialog on its
 * connection.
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
import android.graphics.Color;
import android.net.Uri;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.dialog.MessageDialog;
import app.dialog.MessageDialog2;
import app.dialog.StateDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextStatesView extends TextFormatProp {
ControlState connectionData = new ControlState();
/**
 * Order matters: findActiveStateText returns the first state whose condition matches, so earlier
 * states take precedence.
 */
ArrayList<PropValues> states = new ArrayList<PropValues>();
/**
 * The value used in onAttach to choose the state shown before any data arrives. It is edited in
 * the property panel and saved as "testvaluenumeric".
 */
double testValueNumeric;
/**
 * Index into states of the last matched state, or -1 when none matched. The selection dialog uses
 * it to mark the current state.
 */
private int activeStateIndex = -1;
/**
 * Static, so one value is shared by every instance. The last property group edited is reopened for
 * whichever text-states control is edited next.
 */
private static int savedPropGroup = -1;


        /**
         * Saved as "inbackground". Together with at least one alarm state, it makes isDisabled
         * return true.
         */
        boolean inBackground = false;

/**
 * Index of the alarm state already notified, or -1. Reset whenever a non-alarm state or no state
 * matches, so re-entering the same alarm notifies again.
 */
int alarmNotifiedIndex = -1;
SuppApplication application = SuppApplication.getInstance();

/**
 * Picks the overflow or underflow message for the same write-error dialog title.
 */
public static void showRangeWarning(Context ctx,boolean overflow){
    if (overflow) {
        new MessageDialog2(ctx, ctx.getString(R.string.write_error), ctx.getString(R.string.overflow_warning), -1, false, false, -1).show();
    } else {
        new MessageDialog2(ctx, ctx.getString(R.string.write_error), ctx.getString(R.string.underflow_warning), -1, false, false, -1).show();
    }
}
// Notifies only when the active alarm state changes
private void maybeNotifyAlarm(int stateIndex) {
        // While alarms are silenced, alarmNotifiedIndex is left unchanged. If the value is still
        // in the same alarm state after unsilencing, the next reading notifies.
        if (!panelFragment.isAlarmSilenced()) {
            if (alarmNotifiedIndex != stateIndex) {
                showAlarmNotification(stateIndex);
                alarmNotifiedIndex = stateIndex;
            }
        }
    }

    private void showAlarmNotification(int stateIndex)
    {
            // Tapping the notification opens MainActivity with the alarm-log action. SINGLE_TOP
            // reuses an instance already on top instead of stacking a new one.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(RecordingAction.ACTION_ALARM_LOG);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int pendingFlags = PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    pendingFlags
            );

            Resources res = getResources();
            // The app icon is scaled to the platform's large-icon size before being set on the
            // notification.
            int imgH = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int imgW = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            Bitmap appIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_pridarix);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_alarm_notify_id");

            String message = states.get(stateIndex).unit;
        // The text is the state's alarm message, then the in_name string, then the current time,
        // for example "Tank high" + in_name + time.
        String message2= message;
        message2+=context.getString(R.string.in_name);
        message2+=panelFragment.getCurrentTimeString();
            builder.setContentTitle(context.getString(R.string.pridarix_alarm_name))
                .setTicker(states.get(stateIndex).unit)
                .setContentText(message2)
                .setSmallIcon(R.drawable.notify_alarm)
                .setLargeIcon(Bitmap.createScaledBitmap(appIcon, imgW, imgH, false))
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);
            // An Android vibrate pattern: zero delay, then three 500 ms pulses separated by 500 ms
            // pauses. It is replaced by null when vibration is turned off in settings.
            long[] mVibratePattern2 = {0, 500, 500, 500, 500, 500, 500};
            long vibrateSetting[] = mVibratePattern2;
                     if (!MainActivity.isNotificationVibrate()) {
                        vibrateSetting = null;
                    }
                    builder.setVibrate(vibrateSetting);
                    // Stays null unless sound is on, so the notification is built without a sound
                    // then.
                    Uri soundUri = null;
                    if (MainActivity.isSoundOn()) {
                        soundUri = MainActivity.getNotificationUri();
                    }
            builder.setSound(soundUri);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id comes from the full text including the time. Alarms raised at
        // different times therefore appear as separate notifications, and identical text replaces
        // the earlier one.
        int theNotification = message2.hashCode();
notificationManager.notify(theNotification, builder.build());
        // The alarm message alone is logged, without the time suffix.
        panelFragment.logEvent(states.get(stateIndex).unit);

}
/**
 * Walks states in order and returns the text of the first match, recording its index. The
 * condition code in maxLength selects the test: 10 means equal, 20 means greater than, 30 means
 * less than. Any other code never matches. Example: states [>50 "High", ==0 "Off"] with value 70
 * returns "High" and index 0, and value 0 returns "Off" and index 1.
 */
private String findActiveStateText(double numericVal) {
    int index = 0;
    for (PropValues state : states) {
        switch (state.maxLength) {
            case 10:
                // Exact double comparison, so 0.1 + 0.2 would not match a state value of 0.3.
                if (numericVal == state.amount) {
                    activeStateIndex = index;
                    if (state.enabled) {
                        maybeNotifyAlarm(index);
                    } else {
                        // A match on a non-alarm state clears the notified alarm, so returning to
                        // an alarm later notifies again.
                        alarmNotifiedIndex = -1;
                    }
                    return state.text;
                }
                break;
            case 20:
                if (numericVal > state.amount) {
                    activeStateIndex = index;
                    if (state.enabled) {
                        maybeNotifyAlarm(index);
                    } else {
                        alarmNotifiedIndex = -1;
                    }
                    return state.text;
                }
                break;
            case 30:
                if (numericVal < state.amount) {
                    activeStateIndex = index;
                    if (state.enabled) {
                        maybeNotifyAlarm(index);
                    } else {
                        alarmNotifiedIndex = -1;
                    }
                    return state.text;
                }
                break;
        }
        index++;
    }
    // Nothing matched: the control shows empty text and no state is active.
    activeStateIndex = -1;
    alarmNotifiedIndex = -1;
    return "";
}
        @Override
        public boolean isDraggable(){
            return true;
        }

        @Override
        public int getPropGroupCount() {
            // Groups 0 to 4. Groups 3 (linked value) and 4 (text states) are built here, and the
            // rest come from the superclass.
            return 5;
        }

        @Override
        public void setLastPropGroupEdited(int propGroup) {
            savedPropGroup = propGroup;
        }

        @Override
        public int getPropGroupToExpand() {
            // With no group edited yet, the text-states group (4) opens first.
            return savedPropGroup != -1 ? savedPropGroup : 4;
        }

        @Override public String getGroupName(int groupNumber) {
            if (groupNumber == 3) {
                return getContext().getString(R.string.linkedvalue_group_name);
            }
            if (groupNumber == 4) {
                return getContext().getString(R.string.textstates_group_name);
            }
            return super.getGroupName(groupNumber);
        }

        @Override
        public View createPropertyView(int groupNumber, Activity ctxActivity) {
            if (groupNumber == 3) {
                return panelFragment.createLinkedValueView(connectionData, this, ctxActivity, groupNumber, true, null);
            }
            if (groupNumber == 4) {
                return createStatesPanel(ctxActivity, groupNumber);
            }
            return super.createPropertyView(groupNumber, ctxActivity);
        }

        private View createStatesPanel(Activity ctxActivity, int groupNumber) {
            LayoutInflater inflater = ctxActivity.getLayoutInflater();
            // The inflated layout holds one fixed child before the state rows and one after them.
            // The state-row code relies on this, using getChildCount() - 2 as the row count and
            // indexes 1 to count as the rows.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.proptextstates_child, null);

            Button newBtn = (Button) layout.findViewById(R.id.btnNewState);
            Button undoBtn = (Button) layout.findViewById(R.id.btnUndoTextStates);
            TextView countText = (TextView) layout.findViewById(R.id.txtStatesQuant);
            CheckBox chkWritable = (CheckBox) layout.findViewById(R.id.chkWritable);
            TextView txtWritable = (TextView) layout.findViewById(R.id.txtWritable);
            TextView txtWritableHelp = (TextView) layout.findViewById(R.id.txtWritableHelp);
            TextView txtInBcg = (TextView) layout.findViewById(R.id.txtInBackgound);
            TextView txtInBcgHelp = (TextView) layout.findViewById(R.id.txtInBackgoundHelp);
            CheckBox chkInBcg = (CheckBox) layout.findViewById(R.id.chkInBackgound);
            EditText inpTestValue = (EditText) layout.findViewById(R.id.inpTestValue);

            // The tracker is handed to every change listener below, so any edit in the panel
            // reaches one place.
            ChangeNotifier panelListener = new PanelStateTracker(this, layout, inpTestValue, chkWritable, chkInBcg, undoBtn, newBtn);

            TextWatcher inpListener = new TextChangeWatcher(panelListener);

            // Must be assigned before setUpDownStates runs further down, since that method
            // attaches these fields to each row's buttons.
            moveUpBtnListener = new MoveItemClickListener(this, layout, panelListener);
            moveDownBtnListener = new MoveDownClickListener(this, layout, panelListener);

            RemoveStateClickListener delBtnListener = new RemoveStateClickListener(this, layout, newBtn, countText, ctxActivity, panelListener);

            chkWritable.setChecked(connectionData.writable);
            chkInBcg.setChecked(inBackground);
            String testValueStr = GalleryImageUtils.formatNumber(testValueNumeric);
            // The text is set before the watcher is added, so filling in the stored value is not
            // reported as an edit.
            inpTestValue.setText(testValueStr);
            inpTestValue.addTextChangedListener(inpListener);
            WritableCheckClickListener outputsListener2 = new WritableCheckClickListener(this, chkWritable);
            txtWritable.setOnClickListener(outputsListener2);
            txtWritableHelp.setOnClickListener(outputsListener2);
            SettingsCheckClickListener bcgListener2 = new SettingsCheckClickListener(this, chkInBcg);
            txtInBcg.setOnClickListener(bcgListener2);
            txtInBcgHelp.setOnClickListener(bcgListener2);
            ToggleChangeListener draggableChgListener2 = new ToggleChangeListener(this, panelListener);
            chkWritable.setOnCheckedChangeListener(draggableChgListener2);
            chkInBcg.setOnCheckedChangeListener(draggableChgListener2);
            CheckChangeNotifier notifyListener = new CheckChangeNotifier(this, panelListener);

            refreshStateViews(layout, inflater, delBtnListener, inpListener, panelListener, notifyListener);
            setUpDownStates(layout);
            // At most 10 states. For example, with 3 states the layout has 5 children, 5 - 2 = 3 <
            // 10, so the new-state button stays enabled.
            newBtn.setEnabled((layout.getChildCount() - 2) < 10);

            newBtn.setOnClickListener(new AddStateClickListener(this, layout, inflater, ctxActivity, delBtnListener,
                    inpListener, panelListener, notifyListener, newBtn, countText, ctxActivity));
            // Runs only after every row is built and every listener attached, so the tracked state
            // starts from the values just loaded.
            panelListener.markSaved();

            // Attach the apply handler for this property group, passing the edit controls to read
            registerListener(groupNumber, new StateListApplyListener(this, undoBtn, layout,
                    ctxActivity, inpTestValue, chkWritable, chkInBcg, panelListener));

            // Attach a click listener to the UNDO button
            undoBtn.setOnClickListener(new RefreshLayoutClickListener(this,
                    undoBtn, layout, inflater,
                    delBtnListener, inpListener, panelListener, notifyListener,
                    chkWritable, chkInBcg, inpTestValue, newBtn));

            return layout;
        }

    /**
     * Syncs the row views with the states list by reusing existing rows, inflating missing ones
     * and removing extras. It is used both when the panel is built and on undo, so it must cope
     * with rows already present.
     */
    final void refreshStateViews(LinearLayout layout, LayoutInflater inflater,
                                    OnClickListener delBtnListener,
                                    TextWatcher inpListener, ChangeNotifier existenceListener,
                                    CompoundButton.OnCheckedChangeListener checkNotifyListener) {
        // Subtracts the fixed first and last children to get the number of state rows now shown.
        int existingCount = layout.getChildCount() - 2;
        int count = 0;
        for (PropValues state : states) {
            RelativeLayout item;
            if (count < existingCount) {
                // Row n sits at child index n + 1 because of the fixed first child.
                item = (RelativeLayout) layout.getChildAt(count + 1);
            } else {
                item = (RelativeLayout) inflater.inflate(R.layout.textstate_item, null);
                // New rows are inserted before the fixed last child, keeping it at the end.
                layout.addView(item, layout.getChildCount() - 1);
            }
            count++;

            final EditText inpText = (EditText) item.findViewById(R.id.inpStateText);
            final EditText inpValue = (EditText) item.findViewById(R.id.inpStateValue);
            final Button delBtn = (Button) item.findViewById(R.id.btnDeleteState);

            final CheckBox   chkIsAlarm=(CheckBox)item.findViewById(R.id.chkIsAlarm);
            final TextView   txtIsAlarm=(TextView)item.findViewById(R.id.txtIsAlarm);
            final TextView   txtIsAlarmHelp=(TextView)item.findViewById(R.id.txtIsAlarmHelp);

            final RelativeLayout   layAlarm=(RelativeLayout)item.findViewById(R.id.relLayAlarmMessage);
            final EditText inpAlarmMessage = (EditText) item.findViewById(R.id.inpAlarmMessage);

            final RadioButton rdEqual = (RadioButton) item.findViewById(R.id.rdConditionEqual);
            final RadioButton rdGreater = (RadioButton) item.findViewById(R.id.rdConditionGreater);
            final RadioButton rdSmaller = (RadioButton) item.findViewById(R.id.rdConditionLess);

            inpText.setText(state.text);
            inpValue.setText(GalleryImageUtils.formatNumber(state.amount));

            chkIsAlarm.setChecked(state.enabled);
            inpAlarmMessage.setText(state.unit);
            layAlarm.setVisibility(state.enabled?View.VISIBLE:View.GONE);

            // The condition code selects the radio button. 10, 20 and 30 map to equal, greater and
            // less, matching findActiveStateText.
            switch(state.maxLength){
                case 10:rdEqual.setChecked(true);break;
                case 20:rdGreater.setChecked(true);break;
                case 30:rdSmaller.setChecked(true);break;


            }
            // Toggling the alarm checkbox shows or hides this row's alarm-message area and reports
            // the change.
            chkIsAlarm.setOnCheckedChangeListener(new LayoutToggleListener(this,layAlarm,existenceListener));

            delBtn.setOnClickListener(delBtnListener);
            inpText.addTextChangedListener(inpListener);
            inpValue.addTextChangedListener(inpListener);


            inpAlarmMessage.addTextChangedListener(inpListener);
            CheckBoxRefreshClickListener alarmCheckListener=new CheckBoxRefreshClickListener(this,chkIsAlarm);
            txtIsAlarm.setOnClickListener(alarmCheckListener);
                    txtIsAlarmHelp.setOnClickListener(alarmCheckListener);
            rdEqual.setOnCheckedChangeListener(checkNotifyListener);
            rdGreater.setOnCheckedChangeListener(checkNotifyListener);
            rdSmaller.setOnCheckedChangeListener(checkNotifyListener);
            // The delete listener is shared by all rows, so each delete button carries its own row
            // in its tag.
            delBtn.setTag(item);
        }

        // Removes rows left over when the list shrank. Example: 4 rows shown and 2 states gives
        // count 2, so two rows are removed, each taken at getChildCount() - 2, the row just before
        // the fixed last child.
        while (existingCount > count) {
            layout.removeViewAt(layout.getChildCount() - 2);
            existingCount--;
        }

        TextView txtCount = (TextView) layout.findViewById(R.id.txtStatesQuant);
        // Cached row count shown in the panel's quantity label.
        stateCount = states.size();
        txtCount.setText(String.format(Locale.UK, context.getString(R.string.states_quantity), stateCount));

        // getPropsActivity() is set only while the properties screen is open, where this runs.
        application.getPropsActivity().hideKeyboard();
    }

    public TextStatesView(Context context, AppState state) {
        super(context, state);
        super.setText("");
        // Connection defaults for a new control: divider 1.0, 128-character strings, range 0 to
        // 100, not visible and data type 0.
        connectionData.divider = 1.0;
        connectionData.stringLength = 128;
        connectionData.owner = this;
        connectionData.visible = false;
        connectionData.minValue = 0.0;
        connectionData.maxValue = 100.0;
        connectionData.dataType = 0;
    }

    int stateCount;

    @Override
    public void attachHandler(Map mapOfIds, WriteErrorHandler handler) {
        // Applies only when background alarms are in effect (inBackground plus at least one alarm
        // state). The connection is then marked with setConnPersistOnPause(true).
        if (isDisabled()) {
            if (connectionData.connection != null) {
                connectionData.connection.setConnPersistOnPause(true);
            }
        }
    }

    @Override
    public void onResume() {
        // Clears the shown text and active index, so nothing stale is shown until the next reading
        // arrives.
        super.setText("");
        activeStateIndex = -1;
        invalidate();
    }

    @Override
    public void onDataReceived(ReadWriteRequest itemRequest) {
        String oldText = getText();

        // Status 0 selects a state from the value. Any other status shows the error prefix and
        // code, for example status 5 gives "<prefix> 5", and no state is active.
        if (itemRequest.status == 0) {
            String newText = findActiveStateText(itemRequest.value);
            setText(newText);
        } else {
            activeStateIndex = -1;
            setText(String.format(Locale.getDefault(), "%s %d", context.getString(R.string.error_prefix_name), itemRequest.status));
        }
        // Redraws only when the displayed text actually changed, so repeated identical readings
        // cost no invalidate.
        if (!oldText.equals(getText())) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSingleLine(canvas);
    }

    @Override
    protected void onLayoutRefresh() {
        // Non-writable controls ignore this entirely.
        if (!connectionData.writable) {
            return;
        }
        ConnectionDevice conn = panelFragment.findConnection(connectionData.connectionName);
        if (conn == null) {
            // No connection under the configured name: the control shows a write error with code 1
            // and a long beep, and opens no dialog.
            new MessageDialog(context, context.getString(R.string.write_error), String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), 1), null).show();
            GalleryImageUtils.beepLong();
            return;
        }
        showStateSelectDialog(conn);
    }

    private void showStateSelectDialog(ConnectionDevice conn) {
        if (conn.isReadOnly(connectionData)) {
            GalleryImageUtils.beepLong();
            new MessageDialog(context, context.getString(R.string.write_error), context.getString(R.string.error_is_read_only), null).show();
            return;
        }
        // The dialog receives the state list and the current index so it can show which state is
        // active now.
        StateDialog stateDialog = new StateDialog(context, states, activeStateIndex);
        stateDialog.setListener(new SliderValueListener(this, conn, conn));
        stateDialog.show();
        stateDialog.setTitle(context.getString(R.string.select_new_state));
    }

    @Override
    public void setDefaultValues(boolean fromGallery) {
        top = 0;
        left = 0;
        if (!fromGallery) {
            // Gallery items use a fixed resource size. Otherwise width 100 is snapped to the panel
            // grid, and the height is a third of the width, snapped: width 100 gives 100 / 3 = 33
            // before snapping.
            width = panelFragment.snapToStep(100);
        } else {
            width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        }
        int autoHeight = width / 3;
        height = panelFragment.snapToStep(autoHeight);
        applyLayoutParams();
        super.setText("");
        setBorderType(210);
        setBackColor(Color.WHITE);
        setBackStyle(true, Color.LTGRAY, 10);
        testValueNumeric = 0;

        // Every new control starts with a single state, "Off" at value 0, with test value 0.
        PropValues defaultState = new PropValues(this);
        defaultState.text = "Off";
        defaultState.amount = 0;
        states.add(defaultState);
    }

    @Override
    public void loadState(JSONObject state) {
        super.loadState(state);
        panelFragment.readConnectionData(connectionData, state);
        // Cleared first, so a missing or unreadable "states" array leaves the control with no
        // states rather than the old ones.
        states.clear();
        try {
            JSONArray stateArray = state.getJSONArray("states");
            if (stateArray != null) {
                int len = stateArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject stateElement = stateArray.getJSONObject(i);
                    PropValues newState = new PropValues(this);
                    // Each field is read separately. A missing or mistyped key leaves that field
                    // at its PropValues default and still keeps the state.
                    try {
                        newState.text = stateElement.getString("textstatetext");
                    } catch (JSONException e) {
                    }
                    try {
                        newState.amount = stateElement.getDouble("textstatevalue");
                    } catch (JSONException e) {
                    }
                    try {
                        newState.enabled = stateElement.getBoolean("stateisalarm");
                    } catch (JSONException e) {
                    }
                    try {
                        newState.unit = stateElement.getString("statealarmmessage");
                    } catch (JSONException e) {
                    }
                    try {
                        newState.maxLength = stateElement.getInt("statecondition");
                    } catch (JSONException e) {
                    }
                    states.add(newState);
                }
            }
        } catch (JSONException e) {
        }
        // Missing top-level keys leave the current value of writable, the test value and the
        // background flag unchanged.
        try {
            connectionData.writable = state.getBoolean("writable");
        } catch (JSONException e) {
        }
        try {
            testValueNumeric = state.getDouble("testvaluenumeric");
        } catch (JSONException e) {
        }
        try {
            inBackground = state.getBoolean("inbackground");
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean isDisabled() {
        // True only when running in background is on and at least one state is an alarm. It
        // decides whether attachHandler touches the connection.
        if (!inBackground) {
            return false;
        }
        for (PropValues state : states) {
            if (state.enabled) {
            return true;
        }
        }
        return false;
    }

    @Override
    public void saveState(JSONObject state, boolean forSaveFile) {
        super.saveState(state, forSaveFile);
        panelFragment.writeConnectionData(connectionData, state);

        // Keys and layout mirror what loadState reads, with the condition code stored as
        // "statecondition".
        JSONArray stateArray = new JSONArray();
        try {
            for (PropValues statePart : states) {
                JSONObject stateElement = new JSONObject();
                stateElement.put("textstatetext", statePart.text);
                stateElement.put("textstatevalue", statePart.amount);
                stateElement.put("stateisalarm", statePart.enabled);
                stateElement.put("statealarmmessage", statePart.unit);
                stateElement.put("statecondition", statePart.maxLength);
                stateArray.put(stateElement);
            }
            state.put("states", stateArray);
            state.put("writable", connectionData.writable);
            state.put("testvaluenumeric", testValueNumeric);
            state.put("inbackground", inBackground);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAttach() {
        // Shows the state chosen by the test value. If that state is an alarm, this can already
        // raise a notification.
        String stateText = findActiveStateText(testValueNumeric);
        setText(stateText);
        invalidate();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_text_states;
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.textstates_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.textstates_newcontrol_help);
    }

    @Override
    public String getRealClassName() {
        return "TextStates";
    }

    @Override
    public ControlState getConnectionData() {
        return connectionData;
    }


    private OnClickListener moveUpBtnListener = null;
    private OnClickListener moveDownBtnListener = null;

    /**
     * Wires reorder buttons and position labels for every state row. Rows lacking these views,
     * such as the fixed first and last children, are skipped by the null check.
     */
    final void setUpDownStates(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View item = layout.getChildAt(i);
            View upBtn = item.findViewById(R.id.btnMoveUp);
            View downBtn = item.findViewById(R.id.btnMoveDown);
            TextView txtStateNumber = (TextView) item.findViewById(R.id.txtStateNumber);
            if (upBtn == null || downBtn == null || txtStateNumber == null) {
                continue;
            }
            // Both buttons carry their row so the shared move listeners know which row to shift.
            upBtn.setTag(item);
            downBtn.setTag(item);
            upBtn.setOnClickListener(moveUpBtnListener);
            downBtn.setOnClickListener(moveDownBtnListener);
            // adjust enabled state
            upBtn.setEnabled(i > 1);
            // Up is enabled only from child index 2 and down only before index getChildCount() -
            // 2, so the first state row cannot move up and the last cannot move down. The label
            // shows index i, which equals the 1-based position because the rows start at index 1.
            downBtn.setEnabled(i < layout.getChildCount() - 2);
            // adjust positions
            txtStateNumber.setText(String.format(Locale.UK, context.getString(R.string.state_order), i));
        }
    }

}
