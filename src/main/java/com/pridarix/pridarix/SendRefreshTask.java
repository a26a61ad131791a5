package com.pridarix.pridarix;

/**
 * Posted by scheduleAutoHide 7.5 s after a retryable error: clears the flag and reconnects.
 */
class SendRefreshTask implements Runnable {

    private final AbstractDataView owner;

    SendRefreshTask(AbstractDataView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduled = false;
        owner.requestPoll();
    }
}
