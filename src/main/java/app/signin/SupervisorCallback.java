/*
 * Handles messages for a ClientSupervisor that concern connection records keyed by ServiceKey.
 * what 0 unbinds and removes a record that is unused. what 1 handles a record stuck in state 3 by
 * logging a timeout and forcing a disconnect. Both cases hold the supervisor's connections map as
 * a lock, so the lookup and the change happen together.
 */
package app.signin;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

final class SupervisorCallback implements Handler.Callback {
    final ClientSupervisor supervisor;

    SupervisorCallback(ClientSupervisor supervisor, Object unused) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Locking the map keeps another thread from reusing the record between the
                // isUnused check and its removal.
                synchronized (ClientSupervisor.getConnections(this.supervisor)) {
                    ServiceKey StopChain = (ServiceKey) msg.obj;
                    ServiceConnectionRecord record = (ServiceConnectionRecord) ClientSupervisor.getConnections(this.supervisor).get(StopChain);
                    // A record that is in use again when this message arrives is left alone.
                    if (record != null && record.isUnused()) {
                        if (record.isBound()) {
                            // Only a bound record is unbound, but an unused record is removed
                            // either way.
                            record.unbind("GmsClientSupervisor");
                        }
                        ClientSupervisor.getConnections(this.supervisor).remove(StopChain);
                    }
                }
                return true;
            case 1:
                synchronized (ClientSupervisor.getConnections(this.supervisor)) {
                    ServiceKey StopChain = (ServiceKey) msg.obj;
                    ServiceConnectionRecord record = (ServiceConnectionRecord) ClientSupervisor.getConnections(this.supervisor).get(StopChain);
                    // Only a record whose getState() returns 3 is treated as timed out. In any
                    // other state the message does nothing.
                    if (record != null && record.getState() == 3) {
                        Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback " + StopChain, new Exception());
                        ComponentName componentName = record.getComponentName();
                        if (componentName == null) {
                            // ServiceKey.getComponentName always returns null, so in practice this
                            // step leaves componentName null.
                            componentName = StopChain.getComponentName();
                        }
                        if (componentName == null) {
                            String packageName = StopChain.getPackage();
                            // checkNotNull throws if the key has no package, because no fallback
                            // name can be built then.
                            Preconditions.checkNotNull(packageName);
                            componentName = new ComponentName(packageName, "unknown");
                        }
                        // The record is disconnected with the best name found, at worst
                        // package/"unknown".
                        record.onServiceDisconnected(componentName);
                    }
                }
                return true;
            default:
                // Returning false lets the Handler's own handleMessage see any other what value.
                return false;
        }
    }
}
