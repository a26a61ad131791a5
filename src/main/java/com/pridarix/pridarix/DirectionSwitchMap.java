/*
 * Lookup table from each ResizeDirection constant's ordinal to a fixed case number from 1 to 8, in
 * the order N, E, S, W, NW, SE, NE, SW.
 */
package com.pridarix.pridarix;

// Maps Direction constants to the case indexes of a switch over Direction
class DirectionSwitchMap {
	/**
	 * Sized to the number of constants; any entry not assigned below stays 0.
	 */
	static final int[] $SwitchMap$com$pridarix$pridarix$ResizeDirection = new int[ResizeDirection.values().length];

	static {
		// Each assignment is guarded on its own, so a NoSuchFieldError for one constant leaves
		// only that entry at 0 while the rest are still filled.
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.N.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.E.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.S.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.W.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.NW.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.SE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.NE.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$ResizeDirection[ResizeDirection.SW.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
	}
}
