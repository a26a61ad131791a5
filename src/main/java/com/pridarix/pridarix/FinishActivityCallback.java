/*
 * Ends the activity, reached through the agreement callback's owner, when the dialog action fires.
 */
package com.pridarix.pridarix;

import app.dialog.ActionCallback;

class FinishActivityCallback implements ActionCallback {
	final AgreementCallback owner;

	FinishActivityCallback(AgreementCallback owner) {
		this.owner=owner;
	}

	@Override
	public void onAction()
	{
		owner.owner.activity.finish();
	}
}
