/*
 * Lets an editor record its saved state and later re-check for unsaved edits.
 */
package com.pridarix.pridarix;

public interface ChangeNotifier  {
	void markSaved();
	void checkChanged();
}
