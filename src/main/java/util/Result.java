/*
 * Marks a failed outcome by wrapping a Throwable in Failure; exceptionOrNull treats any other
 * object as a success.
 */
package util;

import java.io.Serializable;
import java.util.Objects;

public final class Result<T> implements Serializable {

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public final String toString() {
            StringBuilder builder = new StringBuilder("Failure(");
            builder.append(this.exception);
            builder.append(')');
            return builder.toString();
        }

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        public final boolean equals(Object obj) {
            // Failures are equal when their exceptions are equal; Throwable does not override
            // equals, so unless a subclass does, this means the same instance.
            if ((obj instanceof Failure) && Objects.equals(this.exception, ((Failure) obj).exception)) {
                return true;
            }
            return false;
        }

        public final int hashCode() {
            return this.exception.hashCode();
        }
    }

    /**
     * Takes a raw Object rather than a Result: it returns the wrapped throwable for a Failure and
     * null for anything else, including null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }
}
