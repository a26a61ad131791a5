/*
 * Tracks one service binding for ClientSupervisor and passes its connection callbacks on to every
 * client in the set. bind moves the state to connecting and, when the bind call succeeds, queues
 * timeout message 1 tagged with the key. Either callback or unbind removes that message. The
 * callbacks lock the supervisor's connection map, which is the same lock that bindService and
 * unbindService hold, so changes to the client set and the callback fan-out never interleave. A
 * client that joins while the state is connected is told at once, using the stored binder.
 */
package app.signin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * One binding of ClientSupervisor and the clients that share it. States: 1 connected, 2
 * disconnected, 3 connecting.
 */
final class ServiceConnectionRecord implements ServiceConnection {
    private final ClientSupervisor supervisor;
    private final ServiceKey key;
    /**
     * A HashSet, so adding the same client twice keeps a single entry.
     */
    private final Set clients = new HashSet();
    private boolean bound;
    /**
     * The record starts disconnected until bind runs.
     */
    private int state = 2;
    private IBinder binder;
    private ComponentName componentName;

    ServiceConnectionRecord(ClientSupervisor supervisor, ServiceKey key) {
        this.supervisor = supervisor;
        this.key = key;
    }

    void addClient(ServiceConnection client) {
        clients.add(client);
        // A late joiner gets the connection replayed here, because the callback for this binding
        // has already fired.
        if (state == 1) client.onServiceConnected(componentName, binder);
    }

    void removeClient(ServiceConnection client) {
        clients.remove(client);
    }

    void bind() {
        state = 3;
        Intent intent = new Intent(key.getAction()).setPackage(key.getPackage());
        bound = supervisor.context.bindService(intent, this, android.content.Context.BIND_AUTO_CREATE);
        // If bindService returns false, no connection callback will come, so the state returns to
        // disconnected and no timeout is queued.
        if (bound) supervisor.handler.sendMessageDelayed(supervisor.handler.obtainMessage(1, key), ClientSupervisor.BIND_TIMEOUT_MS);
        else state = 2;
    }

    boolean isUnused() {
        return clients.isEmpty();
    }

    boolean isBound() {
        return bound;
    }

    int getState() {
        return state;
    }

    ComponentName getComponentName() {
        return componentName;
    }

    void unbind(String tag) {
        // The pending timeout is removed first so it cannot fire for a binding that is already
        // released.
        supervisor.handler.removeMessages(1, key);
        supervisor.context.unbindService(this);
        bound = false;
        state = 2;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (ClientSupervisor.getConnections(supervisor)) {
            supervisor.handler.removeMessages(1, key);
            binder = service;
            componentName = name;
            state = 1;
            for (Object client : clients) ((ServiceConnection) client).onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (ClientSupervisor.getConnections(supervisor)) {
            supervisor.handler.removeMessages(1, key);
            binder = null;
            // The component name is kept after a disconnect; only the binder is cleared.
            componentName = name;
            state = 2;
            for (Object client : clients) ((ServiceConnection) client).onServiceDisconnected(name);
        }
    }
}
