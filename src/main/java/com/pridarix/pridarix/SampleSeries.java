/*
 * Holds one plotted data series: color, label, a ControlState style, parallel value and timestamp
 * arrays sized by capacity, read and write indices, min/max values, and a list of pending samples.
 */
package com.pridarix.pridarix;

import android.graphics.Color;

import java.util.LinkedList;

class SampleSeries
{
	final PropGroupsEditor owner;

	ControlState style;
	int color;
	String label;
	double[] values;
	long[] timestamps;
	int capacity;
	int writeIndex;
	long lastTimestamp;
	float minValue;
	float maxValue;
	int readIndex;
	float offset;
	int visibleCount;

	LinkedList pendingSamples;
	int droppedCount;

	/**
	 * Starts with 1000-slot arrays, capacity 1000, and a hidden, non-writable style ranging from 0
	 * to 100 whose owner is type.
	 */
	SampleSeries(PropGroupsEditor owner, PropGroupsEditor type)
	{
		this.owner = owner;
		readIndex = 0;
		writeIndex = 0;
		minValue = 0;
		maxValue = 0;
		values = new double[1000];
		timestamps = new long[1000];
		capacity = 1000;
		pendingSamples = new LinkedList();
		style = new ControlState();
		style.divider = 1.0f;
		style.stringLength = 128;
		style.owner = type;
		style.visible = false;
		style.minValue = 0;
		style.maxValue = 100;
		style.connectionName = "";
		style.writable = false;
		color = Color.RED;
		label = "";
		lastTimestamp = 0;
		offset = 0;
		visibleCount = 0;
		droppedCount = 0;
	}

	/**
	 * The values, timestamps and pendingSamples fields refer to the same objects as in other, so
	 * writes through either series appear in both. Only style gets a new ControlState built from
	 * other.style.
	 */
	SampleSeries(PropGroupsEditor owner, SampleSeries other)
	{
		this.owner = owner;
		readIndex = 0;
		writeIndex = 0;
		minValue = 0;
		maxValue = 0;
		pendingSamples = other.pendingSamples;
		values = other.values;
		timestamps = other.timestamps;
		style= new ControlState(other.style);
		color = other.color;
		label = other.label;
		lastTimestamp = other.lastTimestamp;
		offset = other.offset;
		visibleCount = other.visibleCount;
		readIndex = other.readIndex;
		writeIndex = other.writeIndex;
		minValue = other.minValue;
		maxValue = other.maxValue;
		capacity = other.capacity;
		droppedCount = other.droppedCount;
	}
}
