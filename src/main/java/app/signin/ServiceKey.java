/*
 * A value key for a service, built from a package name, an action and an exported flag. Its equals
 * and hashCode use exactly those three fields, so equal keys find the same entry in a hash map,
 * such as the connections map SupervisorCallback looks up.
 */
package app.signin;

import android.content.ComponentName;

public final class ServiceKey {
    private final String packageName;
    private final String action;
    private final boolean exported;

    /**
     * unusedFlag and unusedValue are not stored and do not affect equality.
     */
    public ServiceKey(String packageName, String action, boolean unusedFlag, int unusedValue, boolean exported) {
        this.packageName = packageName;
        this.action = action;
        this.exported = exported;
    }

    final String getPackageName() {
        return this.packageName;
    }

    final String getAction() {
        return this.action;
    }

    final boolean isExported() {
        return this.exported;
    }

    /** Keys name a service by action and package, not by component. */
    final ComponentName getComponentName() {
        return null;
    }

    /**
     * Returns the same field as getPackageName.
     */
    final String getPackage() {
        return this.packageName;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so null is never equal.
        if (!(obj instanceof ServiceKey)) return false;
        ServiceKey key = (ServiceKey) obj;
        return ObjectUtils.objectsEqual(packageName, key.packageName) && ObjectUtils.objectsEqual(action, key.action)
                && exported == key.exported;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, which keeps equal keys hashing alike.
        return ObjectUtils.hash(packageName, action, exported);
    }
}
