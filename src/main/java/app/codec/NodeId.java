/*
 * Holds an OPC UA node identifier as a namespace index, a kind letter and an identifier object
 * whose Java type follows the kind. Three ways build one: the wire decoder, parse for text and the
 * numeric constructor. Two ways read one out: write for the wire and toString for text, and parse
 * and toString share the same text form and GUID byte order. write picks the shortest numeric
 * encoding and never sets the expanded flags, so a decoded ExpandedNodeId is written back as a
 * plain NodeId. equals and hashCode compare byte-array identifiers by content, so ids work as map
 * keys.
 */
package app.codec;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * OPC UA NodeId: a namespace index with a numeric (i=), string (s=), GUID (g=) or opaque (b=)
 * identifier. Reads every binary encoding, ExpandedNodeIds included, writes the most compact one,
 * and parses and prints the text form "ns=2;s=Name" (the namespace is left out when it is 0).
 */
public class NodeId {
    /** Status code Bad_NodeIdInvalid, for text that is no node id. */
    static final int BAD_NODE_ID_INVALID = 0x80330000;
    /** Status code Bad_DecodingError, for an encoding byte that is not known. */
    static final int BAD_DECODING_ERROR = 0x80070000;

    /**
     * Namespace index; decoding and parse keep it within 0 to 65535.
     */
    private int namespace;
    /** One of 'i', 's', 'g', 'b'. */
    private char kind;
    /** Long (UInt32) for 'i', String for 's', the 16 wire bytes for 'g', the bytes for 'b'. */
    private Object identifier;

    public NodeId(int namespace, int id) {
        // Masking widens the int as unsigned, so id -1 is stored as 4294967295 and written with
        // encoding 2.
        this(namespace, 'i', id & 0xffffffffL);
    }

    private NodeId(int namespace, char kind, Object identifier) {
        this.namespace = namespace;
        this.kind = kind;
        this.identifier = identifier;
    }

    /**
     * Decodes a NodeId or an ExpandedNodeId; the namespace URI and server index of the latter are
     * skipped.
     */
    public NodeId(ByteBuffer buf) throws StatusCodeException {
        // The low six bits pick the encoding, while bit 0x80 flags a namespace URI and bit 0x40 a
        // server index, which only ExpandedNodeIds carry.
        int mask = buf.get() & 0xff;
        switch (mask & 0x3f) {
            case 0:
                // Two-byte form: the namespace stays 0 and the identifier is one byte, so 0x00
                // 0x55 reads as i=85.
                kind = 'i';
                identifier = (long) (buf.get() & 0xff);
                break;
            case 1:
                // Four-byte form: a one-byte namespace and a 16-bit identifier.
                kind = 'i';
                namespace = buf.get() & 0xff;
                identifier = (long) (buf.getShort() & 0xffff);
                break;
            case 2:
                kind = 'i';
                namespace = buf.getShort() & 0xffff;
                // The mask keeps UInt32 values above 0x7fffffff positive in the Long.
                identifier = buf.getInt() & 0xffffffffL;
                break;
            case 3:
                kind = 's';
                namespace = buf.getShort() & 0xffff;
                identifier = Variant.readString(buf);
                break;
            case 4:
                kind = 'g';
                namespace = buf.getShort() & 0xffff;
                byte[] guid = new byte[16];
                buf.get(guid);
                identifier = guid;
                break;
            case 5:
                kind = 'b';
                namespace = buf.getShort() & 0xffff;
                identifier = Variant.readByteString(buf);
                break;
            default:
                throw new StatusCodeException(BAD_DECODING_ERROR);
        }
        // The URI comes before the server index on the wire; both are read and dropped so that the
        // buffer ends just past this id.
        if ((mask & 0x80) != 0) {
            Variant.readString(buf); // namespace URI
        }
        if ((mask & 0x40) != 0) {
            buf.getInt(); // server index
        }
    }

    public void write(ByteBuffer buf) {
        switch (kind) {
            case 'i':
                long id = (Long) identifier;
                // Chooses the shortest form: i=85 in namespace 0 takes 2 bytes, ns=2;i=1001 takes
                // 4 bytes (encoding 1, namespace and a 16-bit id), and ns=2;i=70000 needs encoding
                // 2 and 7 bytes.
                if (namespace == 0 && id <= 0xff) {
                    buf.put((byte) 0);
                    buf.put((byte) id);
                } else if (namespace <= 0xff && id <= 0xffff) {
                    buf.put((byte) 1);
                    buf.put((byte) namespace);
                    buf.putShort((short) id);
                } else {
                    buf.put((byte) 2);
                    buf.putShort((short) namespace);
                    buf.putInt((int) id);
                }
                break;
            case 's':
                buf.put((byte) 3);
                buf.putShort((short) namespace);
                Variant.writeString(buf, (String) identifier);
                break;
            case 'g':
                buf.put((byte) 4);
                buf.putShort((short) namespace);
                buf.put((byte[]) identifier);
                break;
            // Kind 'b', written as a length-prefixed ByteString.
            default:
                buf.put((byte) 5);
                buf.putShort((short) namespace);
                buf.putInt(((byte[]) identifier).length);
                buf.put((byte[]) identifier);
                break;
        }
    }

    /**
     * Parses "ns=<index>;<i|s|g|b>=<identifier>", the "ns=" part being optional.
     */
    public static NodeId parse(String text) throws StatusCodeException {
        // Null text is treated as empty and so ends in Bad_NodeIdInvalid; leading and trailing
        // blanks of the whole text are dropped once here.
        String s = text == null ? "" : text.trim();
        try {
            int ns = 0;
            if (s.startsWith("ns=")) {
                int semi = s.indexOf(';');
                if (semi < 0) {
                    throw new StatusCodeException(BAD_NODE_ID_INVALID);
                }
                // For example "ns=2;s=Name" gives ns 2 and leaves "s=Name" for the checks below.
                ns = Integer.parseInt(s.substring(3, semi).trim());
                s = s.substring(semi + 1).trim();
            }
            // The second character must be '=', so the kind is a single letter; an unknown letter
            // passes this check but falls out of the switch to the throw at the end.
            if (ns < 0 || ns > 0xffff || s.length() < 2 || s.charAt(1) != '=') {
                throw new StatusCodeException(BAD_NODE_ID_INVALID);
            }
            String value = s.substring(2);
            switch (s.charAt(0)) {
                case 'i':
                    long id = Long.parseLong(value.trim());
                    if (id < 0 || id > 0xffffffffL) {
                        throw new StatusCodeException(BAD_NODE_ID_INVALID);
                    }
                    return new NodeId(ns, 'i', id);
                // The value after s= is kept as is, so a blank right after the '=' becomes part of
                // the name.
                case 's':
                    return new NodeId(ns, 's', value);
                case 'g':
                    return new NodeId(ns, 'g', parseGuid(value.trim()));
                case 'b':
                    return new NodeId(ns, 'b', Base64.decode(value.trim(), Base64.DEFAULT));
            }
        } catch (IllegalArgumentException e) {
            // a number or base64 text that does not parse
        }
        // Reached by an unknown kind letter, or after a number or Base64 error caught above.
        throw new StatusCodeException(BAD_NODE_ID_INVALID);
    }

    /** "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" to the 16 wire bytes (first three fields little-endian). */
    private static byte[] parseGuid(String g) throws StatusCodeException {
        // Only the length and the four dash positions are checked here; the hex digits are checked
        // by the parse calls below.
        if (g.length() != 36 || g.charAt(8) != '-' || g.charAt(13) != '-' || g.charAt(18) != '-' || g.charAt(23) != '-') {
            throw new StatusCodeException(BAD_NODE_ID_INVALID);
        }
        String hex = g.replace("-", "");
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // Parsed as a long and then cast, because eight hex digits such as ffffffff exceed the int
        // range.
        b.putInt((int) Long.parseLong(hex.substring(0, 8), 16));
        b.putShort((short) Integer.parseInt(hex.substring(8, 12), 16));
        b.putShort((short) Integer.parseInt(hex.substring(12, 16), 16));
        // The last eight bytes go in string order, unlike the three little-endian fields, so
        // 00000001-0002-0003-0405-060708090a0b gives 01 00 00 00 02 00 03 00 04 05 06 07 08 09 0a
        // 0b.
        for (int i = 16; i < 32; i += 2) {
            b.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return b.array();
    }

    /** The numeric identifier, or -1 when the identifier is not numeric. */
    public int getIdentifier() {
        // The long is narrowed to its low 32 bits, so numeric ids above 2147483647 come back
        // negative.
        return kind == 'i' ? (int) (long) (Long) identifier : -1;
    }

    public boolean isNumeric() {
        return kind == 'i';
    }

    public boolean isString() {
        return kind == 's';
    }

    @Override
    public String toString() {
        String value;
        switch (kind) {
            case 'i':
                // The Long prints in decimal, e.g. i=2258.
                value = identifier.toString();
                break;
            case 's':
                value = (String) identifier;
                break;
            case 'g':
                byte[] g = (byte[]) identifier;
                // Reads the first three fields little-endian, the inverse of parseGuid, and prints
                // bytes 8 to 15 with a dash after the second of them, so the text parses back to
                // the same bytes.
                ByteBuffer b = ByteBuffer.wrap(g).order(ByteOrder.LITTLE_ENDIAN);
                StringBuilder sb = new StringBuilder(String.format(Locale.UK, "%08x-%04x-%04x-",
                        b.getInt(0), b.getShort(4) & 0xffff, b.getShort(6) & 0xffff));
                for (int i = 8; i < 16; i++) {
                    sb.append(String.format(Locale.UK, i == 10 ? "-%02x" : "%02x", g[i] & 0xff));
                }
                value = sb.toString();
                break;
            default:
                // NO_WRAP keeps the Base64 on one line, so the text stays one token for parse.
                value = Base64.encodeToString((byte[]) identifier, Base64.NO_WRAP);
                break;
        }
        // Namespace 0 is left out, as in i=85, while ns=2;s=Name keeps its prefix, and parse reads
        // both forms.
        return (namespace != 0 ? "ns=" + namespace + ";" : "") + kind + "=" + value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NodeId)) {
            return false;
        }
        NodeId other = (NodeId) o;
        if (namespace != other.namespace || kind != other.kind) {
            return false;
        }
        // Identifiers of kind 'g' and 'b' are compared by content; since the kinds already match,
        // both sides hold arrays here.
        if (identifier instanceof byte[]) {
            return Arrays.equals((byte[]) identifier, (byte[]) other.identifier);
        }
        return Objects.equals(identifier, other.identifier);
    }

    @Override
    public int hashCode() {
        // Uses the content hash for byte arrays, so ids that are equal by equals also hash alike.
        int h = identifier instanceof byte[] ? Arrays.hashCode((byte[]) identifier) : Objects.hashCode(identifier);
        return (namespace * 31 + kind) * 31 + h;
    }
}
