package com.pridarix.pridarix;

import app.changes.ChangeState;

/**
 * Validates one property group's form and writes it into the control; registered per group with
 * ResizableControlView.registerListener and run by the properties screen.
 */
public interface ApplyCallback {
    ChangeState apply(int propGroup);
}
