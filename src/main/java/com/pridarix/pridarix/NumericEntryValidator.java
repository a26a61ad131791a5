/*
 * Checks a value typed into an entry dialog for one data item and, if it is acceptable, queues a
 * write request for it. String-type items are sent as text without checks. Boolean items accept
 * only "0" or "1". Numeric items must parse, lie within the item's min and max, and still fit the
 * data type's range after being multiplied by the divider. After any accepted write it dispatches
 * reads for the item's device address through the protocol device, and validate returns true. Each
 * rejection shows a warning in the dialog and returns false.
 */
package com.pridarix.pridarix;

import android.content.Context;

import app.dialog.EnterValueDialog;
import app.dialog.InputCallback;

class NumericEntryValidator implements InputCallback {
    final AppState appState;
    final Context context;
    /**
     * Decides the item's type category and range, and receives the queued requests.
     */
    final ConnectionDevice dataStore;
    final int decimals;
    final ControlState item;
    /**
     * Passed only to dispatchReadsFor after a write is queued.
     */
    final ConnectionDevice protocol;
    final EnterValueDialog warningDialog;

    /**
     * All work happens in validate, so nothing is done on confirmation.
     */
    @Override // app.dialog.InputCallback
    public void onConfirmed() {
    }

    NumericEntryValidator(AppState appState, ConnectionDevice dataBridge, ControlState connectionData, EnterValueDialog warningDialog, Context context, int decimals, ConnectionDevice channelSpec) {
        this.appState = appState;
        this.dataStore = dataBridge;
        this.item = connectionData;
        this.warningDialog = warningDialog;
        this.context = context;
        this.decimals = decimals;
        this.protocol = channelSpec;
    }

    @Override // app.dialog.InputCallback
    public boolean validate(String text) {
        // Text goes straight into the request for string types, with no parsing or range checks.
        if (this.dataStore.isStringType(this.item.dataType)) {
            ReadWriteRequest data = AbstractDataView.getNextReadWriteRequest();
            data.data = this.item;
            data.text = text;
            this.dataStore.awaitRequest(data);
        } else if (!this.dataStore.isBoolType(this.item.dataType)) {
            double value = 0.0d;
            try {
                // A parse failure shows the typed text with an error and stops before any request
                // is built.
                value = Double.parseDouble(text);
            } catch (Exception exc) {
                this.warningDialog.showWarning(String.format("%s %s", text, this.context.getString(R.string.not_valid_number_error)));
                return false;
            }
            // Precision part of the format, e.g. ".2f" for two decimals
            String cb = "." + ((char) (this.decimals + 48)) + "f";
            // Limits apply to the value as typed, before the divider scaling. With decimals 2 and
            // maxValue 100, the message ends in "100.00". decimals must stay within 0 to 9 for
            // the precision to be a single digit.
            if (value > this.item.maxValue) {
                this.warningDialog.showWarning(String.format("%s %" + cb, this.context.getString(R.string.number_too_big_error), Double.valueOf(this.item.maxValue)));
                return false;
            } else if (value < this.item.minValue) {
                this.warningDialog.showWarning(String.format("%s %" + cb, this.context.getString(R.string.number_too_small_error), Double.valueOf(this.item.minValue)));
                return false;
            } else if (this.item.divider * value > this.dataStore.getMaxValue(this.item.dataType)) {
                this.warningDialog.showWarning(this.appState.getString(R.string.overflow_warning));
                return false;
            } else if (this.item.divider * value < this.dataStore.getMinValue(this.item.dataType)) {
                this.warningDialog.showWarning(this.appState.getString(R.string.underflow_warning));
                return false;
            } else {
                ReadWriteRequest data2 = AbstractDataView.getNextReadWriteRequest();
                data2.data = this.item;
                // The stored request value is the scaled one. With divider 10 and input 12.5, the
                // value sent is 125.0.
                data2.value = this.item.divider * value;
                this.dataStore.awaitRequest(data2);
            }
        } else if (text.equals("0") || text.equals("1")) {
            ReadWriteRequest data3 = AbstractDataView.getNextReadWriteRequest();
            data3.data = this.item;
            if (text.equals("1")) {
                data3.value = 1.0d;
            } else {
                data3.value = 0.0d;
            }
            this.dataStore.awaitRequest(data3);
        } else {
            this.warningDialog.showWarning(this.context.getString(R.string.boolean_only_01_error));
            return false;
        }
        // This is reached only after a request was queued in one of the three branches.
        this.appState.dispatchReadsFor(this.protocol, this.item.deviceAddress);
        return true;
    }
}
