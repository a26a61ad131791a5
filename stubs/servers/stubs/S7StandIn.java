/*
 * Stand-in for an S7 PLC on ISO-on-TCP, for runs and tests on 127.0.0.1: not a device, only the frames
 * S7ConnectionControl sends (COTP connect, setup communication, read var and write var of one item).
 * Inputs, outputs, flags and data blocks are byte arrays in memory that read as zeros until written.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class S7StandIn extends LoopbackServer {

    static final int PDU_LENGTH = 480;
    /** Memory by area (0x81 I, 0x82 Q, 0x83 M) or, for 0x84, by (0x84 << 16 | DB number). */
    final Map<Integer, byte[]> areas = new HashMap<>();

    public S7StandIn(int port) throws IOException {
        super(port);
    }

    @Override
    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] frame = new byte[65536];
            while (true) {
                in.readFully(frame, 0, 4);
                int len = ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
                in.readFully(frame, 4, len - 4);
                ByteBuffer req = ByteBuffer.wrap(frame, 0, len);
                ByteBuffer reply = ByteBuffer.allocate(PDU_LENGTH + 64);
                if ((frame[5] & 0xff) == 0xE0) {
                    // COTP connection confirm, echoing TPDU size and both TSAPs
                    reply.put(new byte[] {3, 0, 0, 22, 17, (byte) 0xD0, 0, 1, 0, 1, 0});
                    reply.put(frame, 11, 11);
                } else if ((frame[5] & 0xff) == 0xF0 && frame[7] == 0x32) {
                    job(req, reply);
                } else {
                    return;
                }
                reply.putShort(2, (short) reply.position());
                out.write(reply.array(), 0, reply.position());
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** An S7 job: the ack-data header (error class and code 0 at 17-18), then the function's reply. */
    private void job(ByteBuffer req, ByteBuffer reply) {
        int function = req.get(17) & 0xff;
        reply.put(new byte[] {3, 0, 0, 0, 2, (byte) 0xF0, (byte) 0x80, 0x32, 3, 0, 0});
        reply.putShort(req.getShort(11)); // PDU reference
        reply.putShort((short) 2).putShort((short) 0).putShort((short) 0); // parameter/data length, error
        if (function == 0xF0) {
            reply.putShort(13, (short) 8);
            reply.put((byte) 0xF0).put((byte) 0).putShort((short) 1).putShort((short) 1).putShort((short) PDU_LENGTH);
            return;
        }
        int area = req.get(27) & 0xff;
        int count = req.getShort(23) & 0xffff;
        int start = (((req.get(28) & 0xff) << 16) | ((req.get(29) & 0xff) << 8) | (req.get(30) & 0xff)) >> 3;
        byte[] mem;
        synchronized (areas) {
            mem = areas.computeIfAbsent(area == 0x84 ? (0x84 << 16) | (req.getShort(25) & 0xffff) : area,
                    k -> new byte[65536]);
        }
        boolean known = area >= 0x81 && area <= 0x84 && start + count <= mem.length;
        reply.put((byte) function).put((byte) 1);
        if (function == 0x04) {
            if (!known) {
                reply.put((byte) 0x0A); // object does not exist
                return;
            }
            reply.putShort(15, (short) (count + 4));
            reply.put((byte) 0xFF).put((byte) 4).putShort((short) (count << 3));
            synchronized (mem) { reply.put(mem, start, count); }
        } else if (function == 0x05) {
            if (known) synchronized (mem) { System.arraycopy(req.array(), 35, mem, start, count); }
            reply.putShort(15, (short) 1);
            reply.put((byte) (known ? 0xFF : 0x0A));
        }
    }
}
