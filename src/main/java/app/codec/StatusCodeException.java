package app.codec;

/**
 * Carries an OPC UA status code (e.g. 0x80340000) or one of the client's own error numbers (100 and
 * up) out of the channel and codec calls.
 */
public class StatusCodeException extends Exception {
    private final int statusCode;

    public StatusCodeException(int statusCode) {
        super(String.format("status 0x%08X", statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
