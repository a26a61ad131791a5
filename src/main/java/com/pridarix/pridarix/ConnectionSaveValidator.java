/*
 * Validates the connection form and writes the values into the EipmlConnection only when every
 * check passes. apply checks in a fixed order: port and timeout must parse as integers, the name
 * must be non-empty and not taken, the port must lie in 1 to 65535 and the timeout in 500 to
 * 10000. The first failing check sets firstInvalidField, shows a toast and returns CAN_NOT,
 * leaving the owner unchanged. On success the keyboard is hidden, the fields are copied and the
 * group is recorded for undo.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.changes.ChangeState;

class ConnectionSaveValidator implements ApplyCallback {
                final EipmlConnection owner;
                final EditText inpTcpPort;
                final EditText inpTimeout;
                final Activity activity;
                final EditText inpName;
                final ConnectionDevice connection;
                final View formView;
                final EditText inpAddress;
                final CheckBox chkSecure;

                @Override
                public ChangeState apply(int dragItem) {
                    //Validate data
                    int tcpPort;
                    int timeout;

                    owner.appInstance.getPropsActivity().firstInvalidField = null;
                    try {
                        // Each assignment inside the parse call marks the field about to be
                        // parsed, so the catch quotes the right one when parsing throws; a port of
                        // "80a" reports '80a', and the timeout is then never parsed.
                        tcpPort = Integer.parseInt((owner.appInstance.getPropsActivity().firstInvalidField = inpTcpPort).getText().toString());
                        timeout = Integer.parseInt((owner.appInstance.getPropsActivity().firstInvalidField = inpTimeout).getText().toString());
                        // Reached only when both values parsed, and clears the mark left on
                        // inpTimeout.
                        owner.appInstance.getPropsActivity().firstInvalidField = null;
                    } catch (NumberFormatException e) {
                        String errorMessage = String.format("'%s' %s",
                                owner.appInstance.getPropsActivity().firstInvalidField.getText().toString(),
                                activity.getString(R.string.not_valid_int_error));

                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        return ChangeState.CAN_NOT;
                    }
                    String editConnName = inpName.getText().toString();
                    // Only a zero-length name is rejected; a name made of spaces passes.
                    if (editConnName.length() == 0) {
                        owner.appInstance.getPropsActivity().firstInvalidField = inpName;
                        String errorMessage = activity.getString(R.string.connection_empty_name_error);

                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        return ChangeState.CAN_NOT;
                    }

                    // The edited connection is passed along with the new name, and a name reported
                    // as taken is rejected.
                    if (owner.connection.isConnNameTaken(connection, editConnName)) {
                        owner.appInstance.getPropsActivity().firstInvalidField = inpName;
                        String errorMessage = activity.getString(R.string.connection_repeated_name_error);

                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        return ChangeState.CAN_NOT;
                    }

                    // The range is inclusive: 1 and 65535 pass, while 0 and 65536 fail.
                    if (tcpPort > 65535 || tcpPort < 1) {
                        String errorMessage = activity.getString(R.string.tcp_port_to_big);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        owner.appInstance.getPropsActivity().firstInvalidField = inpTcpPort;
                        return ChangeState.CAN_NOT;
                    }

                    // Also inclusive: 500 and 10000 pass and 499 fails; the same two limits are
                    // filled into the message format.
                    if (timeout > 10000 || timeout < 500) {
                        String errorMessage = String.format(activity.getString(R.string.timeout_out_limits), 500, 10000);

                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        owner.appInstance.getPropsActivity().firstInvalidField = inpTimeout;
                        return ChangeState.CAN_NOT;
                    }

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(formView.getWindowToken(), 0);

                    // The owner's fields change only here, after every check has passed.
                    owner.connName = editConnName;
                    owner.address = inpAddress.getText().toString();
                    owner.tcpPort = tcpPort;
                    owner.connected = chkSecure.isChecked();
                    owner.timeoutMillis = timeout;
                    //Indicate to undo the changes
                    owner.setLastPropGroupEdited(dragItem);

                    return ChangeState.WHITH_CHANGES;
                }

                ConnectionSaveValidator(EipmlConnection owner, EditText inpTcpPort, EditText inpTimeout,
                        Activity activity, EditText inpName, ConnectionDevice connection, View formView,
                        EditText inpAddress, CheckBox chkSecure) {
                    this.owner = owner;
                    this.inpTcpPort = inpTcpPort;
                    this.inpTimeout = inpTimeout;
                    this.activity = activity;
                    this.inpName = inpName;
                    this.connection = connection;
                    this.formView = formView;
                    this.inpAddress = inpAddress;
                    this.chkSecure = chkSecure;
                }
            }
