package app.codec;

import java.nio.ByteBuffer;

/**
 * One item of a Write request: the Value attribute (13) of a node, set to a scalar of the built-in
 * type dataType (1 Boolean to 11 Double from value, 12 String from text).
 */
public class WriteValue {
    private final NodeId nodeId;
    private final int dataType;
    private final double value;
    private final String text;

    public WriteValue(NodeId nodeId, int dataType, double value, String text) {
        this.nodeId = nodeId;
        this.dataType = dataType;
        this.value = value;
        this.text = text;
    }

    public void write(ByteBuffer buf) {
        nodeId.write(buf);
        buf.putInt(13); // Value attribute
        buf.putInt(-1); // index range: null string
        buf.put((byte) 0x01); // DataValue with a value only
        buf.put((byte) (dataType >= 1 && dataType <= 12 ? dataType : 0));
        switch (dataType) {
            case 1:
                buf.put((byte) (value != 0 ? 1 : 0));
                break;
            case 2:
            case 3:
                buf.put((byte) (long) value);
                break;
            case 4:
            case 5:
                buf.putShort((short) (long) value);
                break;
            case 6:
            case 7:
                buf.putInt((int) (long) value);
                break;
            case 8:
                buf.putLong((long) value);
                break;
            case 9:
                // above Long.MAX_VALUE the unsigned value is carried in the sign bit
                buf.putLong(value >= 0x1p63 ? (long) (value - 0x1p64) : (long) value);
                break;
            case 10:
                buf.putFloat((float) value);
                break;
            case 11:
                buf.putDouble(value);
                break;
            case 12:
                Variant.writeString(buf, text);
                break;
        }
    }
}
