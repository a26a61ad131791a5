package app.signin;

public final class ServiceKey {
    private final String packageName;
    private final String action;
    private final boolean exported;

    /**
     * unusedFlag and unusedValue are not stored, so keys that differ only in them end up
     * identical.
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
}
