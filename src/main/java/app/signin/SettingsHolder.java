/*
 * Process-wide holder for a RootTelemetryConfiguration. It keeps the highest-version configuration
 * seen, and a null input resets it to DEFAULT.
 */
package app.signin;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class SettingsHolder {

    private static final RootTelemetryConfiguration DEFAULT = new RootTelemetryConfiguration(0, false, false, 0, 0);
    private static SettingsHolder instance = null;
    private RootTelemetryConfiguration state;

    private SettingsHolder() {
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized SettingsHolder getInstance() {
        if (instance == null) {
            instance = new SettingsHolder();
        }
        return instance;
    }

    /**
     * Returns null until setState is first called.
     */
    public RootTelemetryConfiguration getState() {
        return state;
    }

    // Only replaces the current settings with a newer version
    public synchronized void setState(RootTelemetryConfiguration newState) {
        // Passing null resets to DEFAULT even if a newer state was stored.
        if (newState == null) {
            state = DEFAULT;
        } else if (state == null || state.getVersion() < newState.getVersion()) {
            state = newState;
        }
    }
}
