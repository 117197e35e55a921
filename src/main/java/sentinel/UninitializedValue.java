/*
 * One sentinel instance exists; its private constructor lets callers compare by identity.
 */
package sentinel;

/**
 * Marks a Lazy whose value has not been computed yet.
 */
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
