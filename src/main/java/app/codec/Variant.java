package app.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One OPC UA DataValue as a Read response returns it: the value (a Variant of any built-in type,
 * scalar or array), its status code and the timestamps, which are skipped. The client uses scalar
 * numbers (Boolean to Double), strings, NodeIds and LocalizedTexts; every other type is read over
 * so that the next value in the stream is found.
 */
public class Variant {
    /** Built-in type id of the value, 0 when there is none. */
    private int type;
    private boolean array;
    /** Numbers 1-11 as Double; the other types as their decoded objects; arrays as Object[]. */
    private Object value;
    private int status;

    private Variant() {
    }

    /** Decodes one DataValue. */
    public Variant(ByteBuffer buf) throws StatusCodeException {
        int mask = buf.get();
        if ((mask & 0x01) != 0) {
            readVariant(buf);
        }
        if ((mask & 0x02) != 0) {
            status = buf.getInt();
        }
        if ((mask & 0x04) != 0) {
            buf.getLong(); // source timestamp
        }
        if ((mask & 0x10) != 0) {
            buf.getShort(); // source picoseconds
        }
        if ((mask & 0x08) != 0) {
            buf.getLong(); // server timestamp
        }
        if ((mask & 0x20) != 0) {
            buf.getShort(); // server picoseconds
        }
    }

    private void readVariant(ByteBuffer buf) throws StatusCodeException {
        int mask = buf.get() & 0xff;
        type = mask & 0x3f;
        array = (mask & 0x80) != 0;
        if (array) {
            Object[] items = new Object[Math.max(buf.getInt(), 0)];
            for (int i = 0; i < items.length; i++) {
                items[i] = readScalar(buf, type);
            }
            value = items;
            if ((mask & 0x40) != 0) {
                for (int n = buf.getInt(); n > 0; n--) {
                    buf.getInt(); // array dimensions
                }
            }
        } else {
            value = readScalar(buf, type);
        }
    }

    private static Object readScalar(ByteBuffer buf, int type) throws StatusCodeException {
        switch (type) {
            case 0:
                return null;
            case 1: // Boolean
                return buf.get() != 0 ? 1.0 : 0.0;
            case 2: // SByte
                return (double) buf.get();
            case 3: // Byte
                return (double) (buf.get() & 0xff);
            case 4: // Int16
                return (double) buf.getShort();
            case 5: // UInt16
                return (double) (buf.getShort() & 0xffff);
            case 6: // Int32
                return (double) buf.getInt();
            case 7: // UInt32
                return (double) (buf.getInt() & 0xffffffffL);
            case 8: // Int64
                return (double) buf.getLong();
            case 9: // UInt64
                long l = buf.getLong();
                return (double) (l >>> 1) * 2.0 + (l & 1);
            case 10: // Float
                return (double) buf.getFloat();
            case 11: // Double
                return buf.getDouble();
            case 12: // String
            case 16: // XmlElement
                return readString(buf);
            case 13: // DateTime
                return buf.getLong();
            case 14: // Guid
                byte[] guid = new byte[16];
                buf.get(guid);
                return guid;
            case 15: // ByteString
                return readByteString(buf);
            case 17: // NodeId
            case 18: // ExpandedNodeId
                return new NodeId(buf);
            case 19: // StatusCode
                return buf.getInt();
            case 20:
                return new QualifiedName(buf);
            case 21:
                return new LocalizedText(buf);
            case 22: // ExtensionObject: type id, body encoding, body
                new NodeId(buf);
                int encoding = buf.get();
                if (encoding == 1) {
                    return readByteString(buf);
                } else if (encoding == 2) {
                    return readString(buf);
                }
                return null;
            case 23: // DataValue
                return new Variant(buf);
            case 24: // Variant
                Variant v = new Variant();
                v.readVariant(buf);
                return v;
            case 25:
                skipDiagnosticInfo(buf);
                return null;
        }
        throw new StatusCodeException(NodeId.BAD_DECODING_ERROR);
    }

    private static void skipDiagnosticInfo(ByteBuffer buf) {
        int mask = buf.get();
        for (int bit = 0x01; bit <= 0x08; bit <<= 1) {
            if ((mask & bit) != 0) {
                buf.getInt(); // symbolic id, namespace URI, localized text, locale
            }
        }
        if ((mask & 0x10) != 0) {
            readString(buf); // additional info
        }
        if ((mask & 0x20) != 0) {
            buf.getInt(); // inner status code
        }
        if ((mask & 0x40) != 0) {
            skipDiagnosticInfo(buf);
        }
    }

    /** UA String: Int32 length (-1 for null) and UTF-8 bytes. */
    static String readString(ByteBuffer buf) {
        byte[] bytes = readByteString(buf);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    static byte[] readByteString(ByteBuffer buf) {
        int length = buf.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    static void writeString(ByteBuffer buf, String s) {
        if (s == null) {
            buf.putInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.putInt(bytes.length);
        buf.put(bytes);
    }

    /** The status code of the value, 0 (Good) when the DataValue carries none. */
    public int getExtraValue() {
        return status;
    }

    public boolean isStringType() {
        return !array && type == 12;
    }

    public String getStringValue() {
        return value instanceof String ? (String) value : null;
    }

    /** A scalar of the types Boolean to Double (1-11). */
    public boolean isNumericType() {
        return !array && type >= 1 && type <= 11;
    }

    /** A scalar of the types Boolean to UInt64 (1-9). */
    public boolean isIntegerType() {
        return !array && type >= 1 && type <= 9;
    }

    /** The number of a numeric scalar, else 0. */
    public double getNumericValue() {
        return value instanceof Double ? (Double) value : 0;
    }

    public NodeId getNodeIdValue() {
        return value instanceof NodeId ? (NodeId) value : null;
    }

    /** The LocalizedText of a scalar of that type (e.g. a Description attribute), else null. */
    public LocalizedText getStructValue() {
        return value instanceof LocalizedText ? (LocalizedText) value : null;
    }
}
