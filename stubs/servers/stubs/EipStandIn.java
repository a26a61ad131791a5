/*
 * Stand-in for an EtherNet/IP adapter (a PLC), for runs and tests on 127.0.0.1: not a device, only the
 * frames that EipConnection (Logix tags over a connected session) and EipmlConnection (PCCC data-table
 * addresses) send. Tags and data files live in memory: a tag exists once it is written; a data file
 * reads as zeros until it is written.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EipStandIn extends LoopbackServer {

    /** A Logix tag: its CIP type code and its value bytes as they travel after the type. */
    static class Tag {
        final int type;
        final byte[] data;
        Tag(int type, byte[] data) { this.type = type; this.data = data; }
    }

    final Map<String, Tag> tags = new HashMap<>();
    /** PCCC data files by (file type << 16 | file number). */
    final Map<Integer, byte[]> files = new HashMap<>();
    private final AtomicInteger sessions = new AtomicInteger(0x1000);

    public EipStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] frame = new byte[65536 + 24];
            while (true) {
                in.readFully(frame, 0, 24);
                ByteBuffer req = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                int len = req.getShort(2) & 0xffff;
                in.readFully(frame, 24, len);
                int command = req.getShort(0) & 0xffff;
                if (command == 0x66) return; // UnRegisterSession: no reply
                ByteBuffer reply = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
                reply.put(frame, 0, 24); // echoes command, session, status 0, sender context, options
                reply.putInt(8, 0);
                if (command == 0x65) {
                    reply.putInt(4, sessions.incrementAndGet());
                    reply.putShort((short) 1).putShort((short) 0);
                } else if (command == 0x6F) {
                    // SendRRData: null address item, unconnected data item (0xB2), CIP at 40
                    reply.position(24);
                    reply.putInt(0).putShort((short) 0).putShort((short) 2);
                    reply.putShort((short) 0).putShort((short) 0).putShort((short) 0xB2).putShort((short) 0);
                    unconnected(req, 40, reply);
                    reply.putShort(38, (short) (reply.position() - 40));
                } else if (command == 0x70) {
                    // SendUnitData: connected address item (0xA1) and data item (0xB1), CIP at 46
                    reply.position(24);
                    reply.putInt(0).putShort((short) 0).putShort((short) 2);
                    reply.putShort((short) 0xA1).putShort((short) 4).putInt(req.getInt(36));
                    reply.putShort((short) 0xB1).putShort((short) 0).putShort(req.getShort(44));
                    connected(req, 46, 24 + len, reply);
                    reply.putShort(42, (short) (reply.position() - 44));
                } else {
                    reply.putInt(8, 1); // unsupported command
                }
                reply.putShort(2, (short) (reply.position() - 24));
                out.write(reply.array(), 0, reply.position());
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** Unconnected CIP request at pos: ForwardOpen, ForwardClose, or PCCC Execute to class 0x67. */
    private void unconnected(ByteBuffer req, int pos, ByteBuffer reply) {
        int service = req.get(pos) & 0xff;
        if (service == 0x54) { // ForwardOpen: O->T id at 44, then T->O id, serial, vendor, originator
            reply.put((byte) 0xD4).put((byte) 0).put((byte) 0).put((byte) 0);
            reply.putInt(0x5A5A0000 | (sessions.get() & 0xffff));
            reply.putInt(req.getInt(pos + 12));
            reply.putShort(req.getShort(pos + 16)).putShort(req.getShort(pos + 18)).putInt(req.getInt(pos + 20));
            reply.putInt(5000000).putInt(5000000).put((byte) 0).put((byte) 0);
        } else if (service == 0x4E) { // ForwardClose
            reply.put((byte) 0xCE).put((byte) 0).put((byte) 0).put((byte) 0);
            reply.putShort(req.getShort(pos + 8)).putShort(req.getShort(pos + 10)).putInt(req.getInt(pos + 12));
            reply.put((byte) 0).put((byte) 0);
        } else if (service == 0x4C && (req.get(pos + 3) & 0xff) == 0x67) {
            pccc(req, pos, reply);
        } else {
            reply.put((byte) (service | 0x80)).put((byte) 0).put((byte) 8).put((byte) 0); // service not supported
        }
    }

    /** PCCC: 8 header bytes at pos+6, then CMD 0F, STS, TNS, FNC A2 (read) or AA (write). */
    private void pccc(ByteBuffer req, int pos, ByteBuffer reply) {
        reply.put((byte) 0xCC).put((byte) 0).put((byte) 0).put((byte) 0);
        for (int i = 0; i < 8; i++) reply.put(req.get(pos + 6 + i));
        int p = pos + 14;
        short tns = req.getShort(p + 2);
        int fnc = req.get(p + 4) & 0xff;
        req.position(p + 5);
        int size = req.get() & 0xff;
        int fileNo = readLength(req);
        int fileType = req.get() & 0xff;
        int element = readLength(req);
        int sub = readLength(req);
        reply.put((byte) 0x4F);
        int stsPos = reply.position();
        reply.put((byte) 0).putShort(tns);
        int elemSize = elementSize(fileType);
        if (elemSize == 0 || (fnc != 0xA2 && fnc != 0xAA)) {
            reply.put(stsPos, (byte) 0x10); // illegal command or format
            return;
        }
        int offset = element * elemSize + sub * 2;
        byte[] file;
        synchronized (files) {
            file = files.computeIfAbsent((fileType << 16) | fileNo, k -> new byte[256 * 84]);
        }
        if (offset + size > file.length) {
            reply.put(stsPos, (byte) 0x50); // address out of range
            return;
        }
        synchronized (file) {
            if (fnc == 0xA2) reply.put(file, offset, size);
            else req.get(file, offset, size);
        }
    }

    private static int readLength(ByteBuffer b) {
        int v = b.get() & 0xff;
        return v == 0xff ? b.getShort() & 0xffff : v;
    }

    /** Bytes per element of a PCCC file type: words of N/B/S/O/I, timers/counters/controls, floats/longs, strings. */
    private static int elementSize(int fileType) {
        switch (fileType) {
            case 0x84: case 0x85: case 0x89: case 0x8B: case 0x8C: return 2;
            case 0x86: case 0x87: case 0x88: return 6;
            case 0x8A: case 0x91: return 4;
            case 0x8D: return 84;
            default: return 0;
        }
    }

    /** Connected CIP request at pos: Read Tag, Write Tag, or a Multiple Service Packet of them. */
    private void connected(ByteBuffer req, int pos, int end, ByteBuffer reply) {
        int service = req.get(pos) & 0xff;
        if (service != 0x0A) {
            tagService(req, pos, end, reply);
            return;
        }
        reply.put((byte) 0x8A).put((byte) 0).put((byte) 0).put((byte) 0);
        int pathWords = req.get(pos + 1) & 0xff;
        int countPos = pos + 2 + pathWords * 2;
        int count = req.getShort(countPos) & 0xffff;
        int base = reply.position();
        reply.putShort((short) count);
        int table = reply.position();
        reply.position(table + 2 * count);
        for (int i = 0; i < count; i++) {
            int itemStart = countPos + (req.getShort(countPos + 2 + 2 * i) & 0xffff);
            int itemEnd = i + 1 < count ? countPos + (req.getShort(countPos + 4 + 2 * i) & 0xffff) : end;
            reply.putShort(table + 2 * i, (short) (reply.position() - base));
            tagService(req, itemStart, itemEnd, reply);
        }
    }

    private void tagService(ByteBuffer req, int pos, int end, ByteBuffer reply) {
        int service = req.get(pos) & 0xff;
        int pathWords = req.get(pos + 1) & 0xff;
        String name = tagName(req, pos + 2, pathWords * 2);
        int p = pos + 2 + pathWords * 2;
        reply.put((byte) (service | 0x80)).put((byte) 0);
        if (service == 0x4C) {
            Tag tag;
            synchronized (tags) { tag = tags.get(name); }
            if (tag == null) {
                reply.put((byte) 5).put((byte) 0); // path destination unknown
                return;
            }
            reply.put((byte) 0).put((byte) 0).putShort((short) tag.type).put(tag.data);
        } else if (service == 0x4D) {
            int type = req.getShort(p) & 0xffff;
            int handle = type == 672 ? 2 : 0; // structure handle of a Logix STRING, read back before the value
            byte[] data = Arrays.copyOfRange(req.array(), p + 2, end);
            System.arraycopy(data, handle + 2, data, handle, data.length - handle - 2); // drops the element count
            synchronized (tags) { tags.put(name, new Tag(type, Arrays.copyOf(data, data.length - 2))); }
            reply.put((byte) 0).put((byte) 0);
        } else {
            reply.put((byte) 8).put((byte) 0); // service not supported
        }
    }

    /** "Name.Member[1,2]" from the symbolic (0x91) and element (0x28/0x29) segments of a path. */
    private static String tagName(ByteBuffer req, int pos, int length) {
        StringBuilder name = new StringBuilder();
        String sep = "[";
        int end = pos + length;
        while (pos < end) {
            int seg = req.get(pos) & 0xff;
            if (seg == 0x91) {
                int n = req.get(pos + 1) & 0xff;
                if (sep.equals(",")) name.append(']');
                if (name.length() > 0) name.append('.');
                name.append(new String(req.array(), pos + 2, n));
                pos += 2 + n + (n % 2);
                sep = "[";
            } else if (seg == 0x28) {
                name.append(sep).append(req.get(pos + 1) & 0xff);
                pos += 2;
                sep = ",";
            } else {
                name.append(sep).append(req.getShort(pos + 2) & 0xffff);
                pos += 4;
                sep = ",";
            }
        }
        if (sep.equals(",")) name.append(']');
        return name.toString();
    }
}
