/*
 * Builds a string of the form Name{k1=v1, k2=v2} from pairs added in order.
 */
package app.signin;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class ToStringHelper {
    private final Object instance;
    private final List values;

    ToStringHelper(Object instance, ObjectUtils unused) {
        // The instance may not be null, since toString reads its class name.
        Preconditions.checkNotNull(instance);
        this.instance = instance;
        this.values = new ArrayList();
    }

    public ToStringHelper add(String key, Object value) {
        Preconditions.checkNotNull(key);
        // The value is turned into text now, so later changes to it are not shown. A null value
        // appears as "key=null".
        this.values.add(key + "=" + value);
        return this;
    }

    @Override
    public String toString() {
        // For an instance of class Foo with add("a", 1) and add("b", null), the result is
        // "Foo{a=1, b=null}". With no pairs, it is "Foo{}".
        StringBuilder builder = new StringBuilder(100).append(this.instance.getClass().getSimpleName()).append('{');
        int size = this.values.size();
        for (int i = 0; i < size; i++) {
            builder.append((String) this.values.get(i));
            // The separator is skipped after the last pair, so there is no trailing ", ".
            if (i < size - 1) {
                builder.append(", ");
            }
        }
        return builder.append('}').toString();
    }
}
