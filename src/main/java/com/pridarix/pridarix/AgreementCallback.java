/*
 * Reacts to the outcome of an agreement step. One path shows a blocking dialog that ends the
 * activity. The other path stores acceptance and starts licensing.
 */
package com.pridarix.pridarix;

import app.dialog.MessageDialog2;

class AgreementCallback implements ActionCallback {
	final ActivityCallback owner;

	// server not reached
	@Override
	public void onPrimary()
	{
		MessageDialog2 dialog=new MessageDialog2(owner.context,owner.activity.getString(R.string.no_internet_title),owner.activity.getString(R.string.no_internet_message),R.drawable.restricted,false,false,-1);
		// With back and outside taps turned off, the callback set below is the only way out, and
		// it finishes the activity.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCallback(new FinishActivityCallback(this));
		dialog.show();
	}

	// server reached
	@Override
	public void onSecondary()
	{
		PrefEditor editor=owner.owner.getPrefs();
		editor.saveBoolean("agreement",true);
		// Acceptance is stored and committed, and the activity flag is set, before licensing
		// starts and reminders are checked.
		editor.commit();
		owner.activity.agreementAccepted=true;
		owner.activity.initLicense();
		owner.activity.checkEvaluationReminders();
	}

	AgreementCallback(ActivityCallback owner) {
		this.owner=owner;
	}
}
