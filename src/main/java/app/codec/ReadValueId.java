package app.codec;

import java.nio.ByteBuffer;

/**
 * One item of a Read request: a node and the attribute to read (5 Description, 13 Value, 14
 * DataType, 15 ValueRank, 17 AccessLevel), with no index range and the default data encoding.
 */
public class ReadValueId {
    private final NodeId nodeId;
    private final int attributeId;

    public ReadValueId(NodeId nodeId, int attributeId) {
        this.nodeId = nodeId;
        this.attributeId = attributeId;
    }

    public void write(ByteBuffer buf) {
        nodeId.write(buf);
        buf.putInt(attributeId);
        buf.putInt(-1); // index range: null string
        buf.putShort((short) 0); // data encoding: null QualifiedName
        buf.putInt(-1);
    }
}
