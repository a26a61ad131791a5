/*
 * Adds one text-state row to a LinearLayout of state rows when clicked. onClick reads the value of
 * the row just before the container's last child, inflates textstate_item and inserts the new row
 * before that last child. It then fills in defaults and wires the row's inputs to the shared
 * delete listener, text watcher, radio listener and alarm-section handlers. Afterwards it updates
 * the add button's enabled state, the stateCount on TextStatesView, the quantity label and the
 * up/down arrangement, and finally asks the ChangeNotifier to re-check for changes. All
 * collaborators come in through the constructor and are kept in final fields.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

class AddStateClickListener
                        implements View.OnClickListener {
                    final TextStatesView states;
                    final View container;
                    final LayoutInflater inflater;
                    final Activity context;
                    final View.OnClickListener deleteListener;
                    final TextWatcher textWatcher;
                    final ChangeNotifier refresher;
                    final CompoundButton.OnCheckedChangeListener radioListener;
                    final Button btnAddState;
                    final TextView tvStatesQuantity;
                    final Activity host;

                    @Override
                    public void onClick(View view) {
                        //The new state value follows the value of the last state
                        View childLayout = ((LinearLayout) container).getChildAt(((LinearLayout) container).getChildCount() - 2);
                        // Stays 0 when the row before the last child is not a state row or its
                        // value does not parse, so the first state gets the value 0.
                        long maxValue = 0;
                        if (childLayout instanceof RelativeLayout &&
                                childLayout.findViewById(R.id.inpStateValue) != null) {
                            EditText inpStateValue = childLayout.findViewById(R.id.inpStateValue);
                            try {
                                double value = Double.parseDouble(inpStateValue.getText().toString());
                                // The parsed value is truncated and then raised by one: "4.7"
                                // gives 4 and then 5, and "-2.5" gives -2 and then -1.
                                maxValue = 1 + (long) value;
                            } catch (Exception ignored) {}
                        }

                        //Add new state layout to the layout container
                        RelativeLayout lytNewState = (RelativeLayout) inflater.inflate(R.layout.textstate_item, null);
                        ((LinearLayout) container).addView(lytNewState, ((LinearLayout) container).getChildCount() - 1);

                        //Get the new state layout contols, set some events and set default values
                        EditText inpStateText = lytNewState.findViewById(R.id.inpStateText);
                        EditText inpStateValue = lytNewState.findViewById(R.id.inpStateValue);
                        Button btnDeleteState = lytNewState.findViewById(R.id.btnDeleteState);
                        CheckBox chkIsAlarm = lytNewState.findViewById(R.id.chkIsAlarm);
                        TextView txtIsAlarm = lytNewState.findViewById(R.id.txtIsAlarm);
                        TextView txtIsAlarmHelp = lytNewState.findViewById(R.id.txtIsAlarmHelp);
                        RelativeLayout relLayAlarmMessage = lytNewState.findViewById(R.id.relLayAlarmMessage);
                        EditText inpAlarmMessage = lytNewState.findViewById(R.id.inpAlarmMessage);
                        RadioButton rdEqualCondition = lytNewState.findViewById(R.id.rdConditionEqual);
                        RadioButton rdGreaterCondition = lytNewState.findViewById(R.id.rdConditionGreater);
                        RadioButton rdLessCondition = lytNewState.findViewById(R.id.rdConditionLess);
                        // Both defaults are set before the text watcher is added below, so filling
                        // them in does not reach textWatcher; with maxValue 5 the name ends in "
                        // 5" and the value reads "5".
                        inpStateText.setText(context.getString(R.string.state_name) + " " + maxValue);
                        // Locale.UK writes the number with ASCII digits whatever the device locale
                        // is.
                        inpStateValue.setText(String.format(Locale.UK, "%d", maxValue));
                        btnDeleteState.setOnClickListener(deleteListener);
                        // The row itself becomes the button's tag, which gives the shared
                        // deleteListener a way from the clicked button to the row it belongs to.
                        btnDeleteState.setTag(lytNewState);
                        // Checked before radioListener is attached further down, so setting this
                        // default does not reach radioListener.
                        rdEqualCondition.setChecked(true);

                        //Add change event on text change and refresh settings state
                        inpStateText.addTextChangedListener(textWatcher);
                        inpStateValue.addTextChangedListener(textWatcher);
                        inpAlarmMessage.addTextChangedListener(textWatcher);
                        // Focus moves to the name field before the keyboard is hidden, so the
                        // field is selected without the soft keyboard staying open.
                        inpStateText.requestFocus();

                        //Hide the keyboard
                        states.application.getPropsActivity().hideKeyboard();

                        //Add events to alarm checkbox
                        chkIsAlarm.setOnCheckedChangeListener(new ToggleSectionListener(this, relLayAlarmMessage));

                        //Add events to alarm checkbox labels
                        CheckBoxClickListener2 chkIsAlarmProxy = new CheckBoxClickListener2(this, chkIsAlarm);
                        // Both labels share one proxy bound to this row's chkIsAlarm.
                        txtIsAlarm.setOnClickListener(chkIsAlarmProxy);
                        txtIsAlarmHelp.setOnClickListener(chkIsAlarmProxy);

                        //Add radio button clicked events
                        rdEqualCondition.setOnCheckedChangeListener(radioListener);
                        rdGreaterCondition.setOnCheckedChangeListener(radioListener);
                        rdLessCondition.setOnCheckedChangeListener(radioListener);

                        //Enable adding states if the maximum quantity was not reached
                        btnAddState.setEnabled(((LinearLayout) container).getChildCount() - 2 < 10);
                        // Incremented after the insert, so the quantity label below shows a count
                        // that includes the new row.
                        states.stateCount++;

                        //Update the states quantity indicator
                        tvStatesQuantity.setText(String.format(Locale.UK,
                                host.getString(R.string.states_quantity), states.stateCount));
                        // Runs once the new row is in the container, so the arrangement covers the
                        // added row too.
                        states.setUpDownStates((LinearLayout) container);
                        // Called last, after every view and counter has been updated.
                        refresher.checkChanged();
                    }

                    /**
                     * Only stores its arguments; context supplies the default state name and host
                     * the quantity format string.
                     */
                    AddStateClickListener(TextStatesView states, View container, LayoutInflater inflater,
                            Activity context, View.OnClickListener deleteListener, TextWatcher textWatcher,
                            ChangeNotifier refresher, CompoundButton.OnCheckedChangeListener radioListener,
                            Button btnAddState, TextView tvStatesQuantity, Activity host) {
                        this.states = states;
                        this.container = container;
                        this.inflater = inflater;
                        this.context = context;
                        this.deleteListener = deleteListener;
                        this.textWatcher = textWatcher;
                        this.refresher = refresher;
                        this.radioListener = radioListener;
                        this.btnAddState = btnAddState;
                        this.tvStatesQuantity = tvStatesQuantity;
                        this.host = host;
                    }
                }
