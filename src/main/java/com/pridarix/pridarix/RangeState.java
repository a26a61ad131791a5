package com.pridarix.pridarix;

/**
 * Holds range settings. The numbers start at 0 and dirty starts false.
 */
class RangeState {
	final ModbusConnectionControl owner;
	int min;
	int max;
	int step;
	int decimals;
	boolean dirty;

	RangeState(ModbusConnectionControl modbusConnectionControl) {
		owner = modbusConnectionControl;
		dirty = false;
	}
}
