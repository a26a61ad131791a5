/*
 * Value holder for one text state. By default the text and unit are empty, the amount is zero,
 * enabled is false and maxLength is 10.
 */
package com.pridarix.pridarix;

public class PropValues {
	public String text;
	public double amount;
	public boolean enabled, dirty;
	public int maxLength;
	public String unit;
	final TextStatesView owner;
	
	public PropValues (TextStatesView owner) {		
		this.owner = owner;
		text = "";
		amount = 0;
		enabled = false;
		unit = "";
		maxLength = 10;
	}
}
