package com.pridarix.pridarix;

import app.dialog.ZoomCallback;

/**
 * Writes a zoom value to a channel only when the scaled value fits the channel's range.
 */
class SeekCallback implements ZoomCallback {
	final ImageStatesControl owner;
	final ConnectionDevice channel;
	final ConnectionDevice writeChannel;

	@Override
	public void onValueChanged(double v) {
		// The scaled value is divider times v, e.g. divider 10 and v 7 give 70. That result is
		// checked against the data type's limits, and an out-of-range value is only warned about,
		// never written.
		if (((double) this.owner.connectionData.divider) * v > this.channel.getMaxValue(this.owner.connectionData.dataType)) {
			TextStatesView.showRangeWarning(this.owner.context, true);
		} else if (((double) this.owner.connectionData.divider) * v < this.channel.getMinValue(this.owner.connectionData.dataType)) {
			TextStatesView.showRangeWarning(this.owner.context, false);
		} else {
			// Writes the unscaled v, then asks the panel to refresh writeChannel at the
			// connection's address.
			ReadWriteRequest rwRequest = AbstractDataView.getNextReadWriteRequest();
			rwRequest.data = this.owner.connectionData;
			rwRequest.value = v;
			this.channel.awaitRequest(rwRequest);
			this.owner.panelFragment.dispatchReadsFor(this.writeChannel, this.owner.connectionData.deviceAddress);
		}
	}

	SeekCallback(ImageStatesControl imageStatesControl, ConnectionDevice channelSpec, ConnectionDevice channelSpec2) {
		owner = imageStatesControl;
		channel = channelSpec;
		writeChannel = channelSpec2;
	}
}
