package app.codec;

import java.util.Comparator;

/**
 * Orders user token policies by the strength of the security policy that protects the token,
 * strongest first.
 */
public class ReferenceRankComparator implements Comparator<Reference> {
    private final UaSecureChannel channel;

    public ReferenceRankComparator(UaSecureChannel channel) {
        this.channel = channel;
    }

    @Override
    public int compare(Reference a, Reference b) {
        return channel.getPolicyStrength(b.getPolicy()) - channel.getPolicyStrength(a.getPolicy());
    }
}
