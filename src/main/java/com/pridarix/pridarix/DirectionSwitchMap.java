package com.pridarix.pridarix;

// Maps Direction constants to the case indexes of a switch over Direction
class DirectionSwitchMap {
	/**
	 * One slot per Direction ordinal. Case values start at 1, so 0 marks an unmapped constant.
	 */
	static final int[] $SwitchMap$com$pridarix$pridarix$Direction = new int[Direction.values().length];

	static {
		// NoSuchFieldError is caught per constant, so a constant absent at run time leaves its
		// slot at 0 while the others still fill.
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.N.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.E.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.S.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.W.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.NW.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.SE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.NE.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$pridarix$pridarix$Direction[Direction.SW.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
	}
}
