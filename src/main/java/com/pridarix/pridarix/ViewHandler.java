package com.pridarix.pridarix;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers each message to an AbstractDataView held only weakly, passing the reference along, so a
 * queued message does not keep the view alive.
 */
public class ViewHandler extends Handler {
    private final WeakReference viewRef;

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        ((AbstractDataView) this.viewRef.get()).handleWeakMessage(message, this.viewRef);
    }

    ViewHandler(AbstractDataView registry) {
        this.viewRef = new WeakReference(registry);
    }
}
