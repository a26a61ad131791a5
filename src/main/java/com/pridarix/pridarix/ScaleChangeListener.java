package com.pridarix.pridarix;

import app.dialog.ZoomListener;

/** Passes a new zoom level on to the owner **/
class ScaleChangeListener implements ZoomListener {
	final AppState owner;
	
	@Override
	public void onZoomChanged (float value) {
		// The value is forwarded as is, with no range check here.
		owner.setZoomLevel (value);
	}
	
	ScaleChangeListener (AppState owner) {
		this.owner = owner;
	}
}
