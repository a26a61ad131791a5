package com.pridarix.pridarix;

/**
 * A parsed Modbus address. The numbers start at 0 and writable starts false; writable is true
 * for the read-only areas 1 and 3.
 */
class RangeState {
	final ModbusConnectionControl owner;
	int unitId;
	int bitIndex;
	int offset;
	int area;
	boolean writable;

	RangeState(ModbusConnectionControl modbusConnectionControl) {
		owner = modbusConnectionControl;
		writable = false;
	}
}
