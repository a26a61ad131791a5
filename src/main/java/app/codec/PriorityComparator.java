package app.codec;

import java.util.Comparator;

/**
 * Orders endpoints by security level, highest first, so that the first one is the server's most
 * recommended.
 */
public class PriorityComparator implements Comparator<BrowseEntry> {
    private final UaSecureChannel channel;

    public PriorityComparator(UaSecureChannel channel) {
        this.channel = channel;
    }

    @Override
    public int compare(BrowseEntry a, BrowseEntry b) {
        return b.getPriority() - a.getPriority();
    }
}
