/* Stand-in for the app's own server (agreement check, purchase verdict, install-time sync, the
 * startup load). The sources name no address for it, so it is never reached: every request is
 * refused. */
package pridarix.server;

public final class OwnServer {
    /** The app's Play licence key; it is not in the sources. */
    public static final String LICENSE_KEY = null;

    private OwnServer() {
    }

    /** Whether the server answered: never. */
    public static boolean isReachable() {
        return false;
    }

    /** 1 valid, -1 no verdict, else invalid: a refused request gives an invalid verdict. */
    public static int requestVerdict(String json, String signature) {
        return 0;
    }

    /** The install time the server keeps for this device; 0 when it does not answer. */
    public static long requestInstallTime() {
        return 0;
    }

    /** Startup load: nothing is loaded. */
    public static void load() {
    }

    /** A purchase signature checked against LICENSE_KEY: without the key nothing verifies. */
    public static boolean verify(String json, String signature) {
        return false;
    }
}
