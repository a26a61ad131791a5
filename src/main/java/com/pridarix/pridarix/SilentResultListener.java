package com.pridarix.pridarix;

/**
 * Ignores both the result and the string; completion has no effect.
 */
class SilentResultListener implements q0.r_2 {
	final InAppQueryListener owner;
		
	@Override
	public void a (q0.o_2 result, String value) {
	}
	
	SilentResultListener (InAppQueryListener owner) {
		this.owner = owner;
	}
}
