package com.pridarix.pridarix;

import app.dialog.ValueCallback;
import request.ReadWriteRequest;
import validation.ChannelSpec;

class SliderValueListener implements ValueCallback {
    final SettingsScreen owner;

    final ChannelSpec valueRange;
    final ChannelSpec valueTarget;

    SliderValueListener(SettingsScreen anActivityInteraction, ChannelSpec aRangeSpec, ChannelSpec aTargetSpec) {
        this.owner = anActivityInteraction;
        this.valueRange = aRangeSpec;
        this.valueTarget = aTargetSpec;
    }

    @Override
    public void onValueChanged(double value) {
        // Limits apply to the scaled value, e.g. scale 10 and value 5 compares 50 with the range;
        // a value out of range only warns and is never queued.
        if (this.owner.connectionData.scale * value > valueRange.getMaxValue(this.owner.connectionData.dataFormat)) {
            SettingsScreen.showRangeWarning(this.owner.context, true);
            return;
        }

        if (this.owner.connectionData.scale * value < valueRange.getMinValue(this.owner.connectionData.dataFormat)) {
            SettingsScreen.showRangeWarning(this.owner.context, false);
            return;
        }

        ReadWriteRequest aRequest = ConnectionRegistry.getNextReadWriteRequest();

        aRequest.data = this.owner.connectionData;
        aRequest.value = value;
        // The request is queued on valueRange but the send is triggered for valueTarget.
        this.valueRange.queueRequest(aRequest);
        this.owner.numberUtils.triggerRequests(this.valueTarget, this.owner.connectionData.channel);
    }
}
