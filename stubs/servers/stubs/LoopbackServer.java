/*
 * The part the hand-written PLC stand-ins share: a server socket on 127.0.0.1 that serves each client
 * on a daemon thread of its own.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class LoopbackServer implements Runnable {

    private final ServerSocket server;

    LoopbackServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public int getPort() { return server.getLocalPort(); }

    public void close() throws IOException { server.close(); }

    /** Answers one client until it leaves. */
    abstract void serve(Socket socket);

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), getClass().getSimpleName() + "-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }
}
