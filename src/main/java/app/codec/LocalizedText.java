package app.codec;

import java.nio.ByteBuffer;

/**
 * OPC UA LocalizedText: an optional locale and an optional text, each flagged in a mask byte.
 */
public class LocalizedText {
    private String text;

    LocalizedText(ByteBuffer buf) {
        int mask = buf.get();
        if ((mask & 0x01) != 0) {
            Variant.readString(buf); // locale
        }
        if ((mask & 0x02) != 0) {
            text = Variant.readString(buf);
        }
    }

    public String getText() {
        return text;
    }
}
