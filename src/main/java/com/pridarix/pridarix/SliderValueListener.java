/*
 * Takes a value from a value dialog and checks it against the range of one connection device. If
 * it fits, a write request is queued on a second device. Both bounds are tested on the value
 * multiplied by the owner's divider, and an out-of-range value only shows a warning.
 */
package com.pridarix.pridarix;

import app.dialog.ValueCallback;

class SliderValueListener implements ValueCallback {
    final TextStatesView owner;

    final ConnectionDevice valueRange;
    final ConnectionDevice valueTarget;

    SliderValueListener(TextStatesView anActivityInteraction, ConnectionDevice aRangeSpec, ConnectionDevice aTargetSpec) {
        this.owner = anActivityInteraction;
        this.valueRange = aRangeSpec;
        this.valueTarget = aTargetSpec;
    }

    @Override
    public void onValueChanged(double value) {
        // With divider 10 and a maximum of 100, entering 12 gives 120, which shows the too-high
        // warning and makes no request.
        if (this.owner.connectionData.divider * value > valueRange.getMaxValue(this.owner.connectionData.dataType)) {
            TextStatesView.showRangeWarning(this.owner.context, true);
            return;
        }

        if (this.owner.connectionData.divider * value < valueRange.getMinValue(this.owner.connectionData.dataType)) {
            TextStatesView.showRangeWarning(this.owner.context, false);
            return;
        }

        // The request carries the value as entered, not multiplied by the divider.
        ReadWriteRequest aRequest = AbstractDataView.getNextReadWriteRequest();

        aRequest.data = this.owner.connectionData;
        aRequest.value = value;
        // The request is queued on valueTarget and the send is triggered for valueTarget.
        this.valueTarget.awaitRequest(aRequest);
        this.owner.panelFragment.dispatchReadsFor(this.valueTarget, this.owner.connectionData.deviceAddress);
    }
}
