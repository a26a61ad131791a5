/*
 * Static helpers for null-tolerant equality, hashing and toString building.
 */
package app.signin;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Set;

public final class ObjectUtils {
    public static boolean bundlesEqual(Bundle bundle1, Bundle bundle2) {
        if (bundle1 == null || bundle2 == null) {
            // When either bundle is null, they count as equal only if both are null.
            return bundle1 == bundle2;
        } else if (bundle1.size() != bundle2.size()) {
            return false;
        } else {
            Set<String> keys = bundle1.keySet();
            // The sizes already match, so if bundle1's keys contain all of bundle2's, the two key
            // sets are the same.
            if (!keys.containsAll(bundle2.keySet())) {
                return false;
            }
            for (String key : keys) {
                // Values are compared with equals through objectsEqual, not recursively. Two
                // nested bundles therefore match only if their own equals says so.
                if (!objectsEqual(bundle1.get(key), bundle2.get(key))) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean objectsEqual(Object object1, Object object2) {
        // Two nulls are equal. A null first argument against a non-null second is unequal.
        return object1 == object2 || (object1 != null && object1.equals(object2));
    }

    public static int hash(Object... objects) {
        // Hashes the varargs array by element, so hash("a", 1) equals hash("a", 1) across calls.
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object, null);
    }
}
