package app.codec;

import java.util.Objects;

/**
 * One UserTokenPolicy of an endpoint: policy id, token type (0 anonymous, 1 user name, 2
 * certificate, 3 issued token), issued token type, and the security policy URI that protects the
 * token (getPolicy) and the issuer endpoint URL.
 */
public class Reference {
    private String id;
    private int type;
    private String target;
    private String policy;
    private String relation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Reference)) {
            return false;
        }
        Reference r = (Reference) o;
        return type == r.type && Objects.equals(id, r.id) && Objects.equals(target, r.target)
                && Objects.equals(policy, r.policy) && Objects.equals(relation, r.relation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, target, policy, relation);
    }
}
