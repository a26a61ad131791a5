package app.codec;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One EndpointDescription from GetEndpoints or CreateSession: endpoint URL (DisplayName), the
 * server's application URI, product URI, name locale and text, type, gateway URI and discovery
 * profile URI, its discovery URLs (tags), certificate (Payload), security mode (Count: 1 None, 2
 * Sign, 3 SignAndEncrypt), security policy URI (Summary), user token policies (references),
 * transport profile URI (Label) and security level (Priority).
 */
public class BrowseEntry {
    private String displayName;
    private String browseName;
    private String description;
    private String typeName;
    private String category;
    private int level;
    private String unit;
    private String tooltip;
    private final ArrayList<String> tags = new ArrayList<String>();
    private byte[] payload;
    private int count;
    private String summary;
    private final ArrayList<Reference> references = new ArrayList<Reference>();
    private String label;
    private short priority;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBrowseName() {
        return browseName;
    }

    public void setBrowseName(String browseName) {
        this.browseName = browseName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ArrayList<Reference> getReferences() {
        return references;
    }

    public void addReference(Reference reference) {
        references.add(reference);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    /**
     * Same endpoint URL, server application URI, security mode and policy, user token policies,
     * transport profile and security level: the fields that CreateSession's endpoints must repeat
     * from GetEndpoints (servers may leave the others null there).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BrowseEntry)) {
            return false;
        }
        BrowseEntry e = (BrowseEntry) o;
        return count == e.count && priority == e.priority
                && Objects.equals(displayName, e.displayName) && Objects.equals(browseName, e.browseName)
                && Objects.equals(summary, e.summary) && references.equals(e.references)
                && Objects.equals(label, e.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, browseName, count, summary, label);
    }
}
