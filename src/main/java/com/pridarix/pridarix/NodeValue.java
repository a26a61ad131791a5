package com.pridarix.pridarix;

/**
 * Holds one value as text, number and index, starting empty and zero.
 */
public class NodeValue
{
	final RefreshController owner;

	public NodeValue(RefreshController owner0) {
		owner=owner0;
		text="";
		number=0;
		index=0;
	}

	public String text;
	public double number;
	public int index;
}
