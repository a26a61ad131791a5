package app.signin;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Shares one binding per service key among its clients. A binding whose last client left is
 * dropped after a delay (message 0 to SupervisorCallback); a bind that gets no answer in time is
 * reported as disconnected (message 1).
 */
final class ClientSupervisor {
    static final long UNBIND_DELAY_MS = 5000;
    static final long BIND_TIMEOUT_MS = 300000;

    private final HashMap connections = new HashMap();
    final Context context;
    final Handler handler;

    ClientSupervisor(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper(), new SupervisorCallback(this, null));
    }

    static HashMap getConnections(ClientSupervisor supervisor) {
        return supervisor.connections;
    }

    /** Returns whether the service is bound (or being bound) for the client. */
    boolean bindService(ServiceKey key, ServiceConnection client) {
        synchronized (connections) {
            handler.removeMessages(0, key);
            ServiceConnectionRecord record = (ServiceConnectionRecord) connections.get(key);
            if (record == null) {
                record = new ServiceConnectionRecord(this, key);
                connections.put(key, record);
            }
            record.addClient(client);
            if (!record.isBound()) record.bind();
            return record.isBound();
        }
    }

    void unbindService(ServiceKey key, ServiceConnection client) {
        synchronized (connections) {
            ServiceConnectionRecord record = (ServiceConnectionRecord) connections.get(key);
            if (record == null) return;
            record.removeClient(client);
            if (record.isUnused()) handler.sendMessageDelayed(handler.obtainMessage(0, key), UNBIND_DELAY_MS);
        }
    }
}
