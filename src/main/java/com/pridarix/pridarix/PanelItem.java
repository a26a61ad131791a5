package com.pridarix.pridarix;

/**
 * A panel entry holding its name and a checked flag, tied to the main activity.
 */
public class PanelItem
{
	public String name;
	public boolean checked;
	final MainActivity activity;

	PanelItem(MainActivity activity, String name, boolean checked) {
		this.activity=activity;
		this.name=name;
		this.checked=checked;

	}
}
