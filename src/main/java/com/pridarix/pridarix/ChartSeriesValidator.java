/*
 * Validates and saves a chart series' connection settings into a ControlState when apply runs. The
 * text in valueInput must be an integer, and it becomes config.stringLength. While alarmLayout is
 * visible and a connection is selected, that length is checked against the connection's maximum
 * string length and its even-length rule. When the unit spinner points at an entry of
 * AppState.connections, the connection name and the selected data type id are copied to config.
 * The note and the tag view's tag are copied on every successful run. Each failure sets
 * firstInvalidField, shows a toast and returns CAN_NOT; success marks the notifier saved.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.changes.ChangeState;

import java.util.Locale;

class ChartSeriesValidator
                        implements ApplyCallback {
                    final AppState app;
                    final Button applyButton;
                    final EditText valueInput;
                    final Activity activity;
                    final Spinner unitSpinner;
                    final RelativeLayout alarmLayout;
                    final ControlState config;
                    final Spinner connSpinner;
                    final EditText noteInput;
                    final TextView tagView;
                    final ChangeNotifier refresher;

                    @Override
                    public ChangeState apply(int dragItem) {
                        // A disabled apply button makes apply return before any check, leaving
                        // config unchanged.
                        if (!applyButton.isEnabled())
                            return ChangeState.WITHOUT_CHANGES;

                        // Parsed from valueInput and stored as config.stringLength below.
                        int alarm;
                        try {
                            alarm = Integer.parseInt(valueInput.getText().toString());
                        } catch (NumberFormatException e) {
                            // Marks the bad field for the props activity; the text "12a" gives a
                            // toast starting with '12a'.
                            app.application.getPropsActivity().firstInvalidField = valueInput;
                            String errorMessage = String.format(Locale.getDefault(), "'%s' %s",
                                    valueInput.getText().toString(),
                                    activity.getString(R.string.not_valid_int_error));

                            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            return ChangeState.CAN_NOT;
                        }

                        // Positions past the end of AppState.connections skip the connection
                        // checks and leave connectionName and dataType unchanged, while the
                        // length, address and variable name are still saved.
                        if (unitSpinner.getSelectedItemPosition() < AppState.connections.size()) {
                            //Set the selected connection for the current channel
                            ConnectionDevice selConn = (ConnectionDevice) AppState.connections.get(unitSpinner.getSelectedItemPosition());

                            int alarmMaxSize = selConn.getMaxStrLen();
                            // The limits apply only while the alarm layout is shown; when it is
                            // hidden, any parsed integer is accepted.
                            if (alarmLayout.getVisibility() == View.VISIBLE) {
                                // With a maximum of 20, the value 21 is rejected and 20 passes
                                // this check.
                                if (alarm > alarmMaxSize) {
                                    app.application.getPropsActivity().firstInvalidField = valueInput;
                                    String errorMessage = String.format(Locale.getDefault(), "%s %d",
                                            activity.getResources().getString(R.string.strlen_too_big),
                                            alarmMaxSize);

                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                                    return ChangeState.CAN_NOT;
                                }
                                // For a connection that requires even lengths, 7 is rejected and 8
                                // is accepted.
                                if (selConn.requiresEvenLength() && alarm % 2 != 0) {
                                    app.application.getPropsActivity().firstInvalidField = valueInput;
                                    String errorMessage = activity.getString(R.string.strlen_must_be_even);

                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                                    return ChangeState.CAN_NOT;
                                }
                            }

                            // Written only after both length checks have passed, so a rejected
                            // value leaves the previous connection name in config.
                            config.connectionName = selConn.getConnName();
                            int position = connSpinner.getSelectedItemPosition();
                            // -1 means connSpinner has no selection, and dataType keeps its
                            // old value. Otherwise the position indexes the entries for
                            // config.visible, each a Pair whose first is an Integer id.
                            if (position != -1)
                                config.dataType = (Integer) ((Pair) selConn.getDataTypes(config.visible).get(position)).first;
                        }
                        // Stored whether or not the unit spinner pointed at a connection.
                        config.stringLength = alarm;
                        // The note is trimmed of surrounding whitespace. A tagView without a tag
                        // clears config.variableName.
                        config.deviceAddress = noteInput.getText().toString().trim();
                        //Save channel settings
                        if (tagView.getTag() != null)
                            config.variableName = tagView.getTag().toString();
                        else
                            config.variableName = null;

                        // Marks the state saved only after config has been written.
                        refresher.markSaved();
                        return ChangeState.WHITH_CHANGES;
                    }

                    ChartSeriesValidator(AppState app, Button applyButton, EditText valueInput, Activity activity,
                            Spinner unitSpinner, RelativeLayout alarmLayout, ControlState config, Spinner connSpinner,
                            EditText noteInput, TextView tagView, ChangeNotifier refresher) {
                        this.app = app;
                        this.applyButton = applyButton;
                        this.valueInput = valueInput;
                        this.activity = activity;
                        this.unitSpinner = unitSpinner;
                        this.alarmLayout = alarmLayout;
                        this.config = config;
                        this.connSpinner = connSpinner;
                        this.noteInput = noteInput;
                        this.tagView = tagView;
                        this.refresher = refresher;
                    }
                }
