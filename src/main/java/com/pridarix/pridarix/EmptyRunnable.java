/*
 * A Runnable whose run method does nothing, for callers that require a task object.
 */
package com.pridarix.pridarix;

class EmptyRunnable implements Runnable {
    final OpcTreeDialog owner;

    EmptyRunnable(OpcTreeDialog anOpcTreeDialog)
    {
        this.owner = anOpcTreeDialog;
    }

    @Override
    public void run() {}
}
