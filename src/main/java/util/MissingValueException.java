/*
 * A NullPointerException subtype, so handlers that catch NullPointerException also catch it.
 */
package util;

public final class MissingValueException extends NullPointerException {
    public MissingValueException() {
    }

    public MissingValueException(String message) {
        super(message);
    }
}
