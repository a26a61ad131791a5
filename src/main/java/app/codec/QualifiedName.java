package app.codec;

import java.nio.ByteBuffer;

/**
 * OPC UA QualifiedName: a namespace index and a name, as browse names are given.
 */
public class QualifiedName {
    private final String name;

    QualifiedName(ByteBuffer buf) {
        buf.getShort(); // namespace index
        name = Variant.readString(buf);
    }

    public String getText() {
        return name;
    }
}
