package app.codec;

import java.nio.ByteBuffer;

/**
 * One ReferenceDescription of a Browse result: the reference type, the target node with its browse
 * name, display name and node class, and the target's type definition.
 */
public class BrowseResult {
    private final NodeId referenceTypeId;
    private final NodeId nodeId;
    private final QualifiedName browseName;
    private final int nodeClass;

    public BrowseResult(ByteBuffer buf) throws StatusCodeException {
        referenceTypeId = new NodeId(buf);
        buf.get(); // is forward
        nodeId = new NodeId(buf);
        browseName = new QualifiedName(buf);
        new LocalizedText(buf); // display name
        nodeClass = buf.getInt();
        new NodeId(buf); // type definition
    }

    public NodeId getReferenceTypeId() {
        return referenceTypeId;
    }

    public NodeId getNodeId() {
        return nodeId;
    }

    public QualifiedName getBrowseName() {
        return browseName;
    }

    /** 1 Object, 2 Variable, 4 Method, 8 ObjectType, 16 VariableType, 32 ReferenceType, 64 DataType, 128 View. */
    public int getNodeClass() {
        return nodeClass;
    }
}
