/*
 * Holds two final references whose equality and hash depend on both, either of which may be null.
 */
package util;

import java.io.Serializable;
import java.util.Objects;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Objects.equals treats two nulls as equal, so (null, null) equals another (null, null).
        if (!Objects.equals(this.first, pair.first) || !Objects.equals(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        A first = this.first;
        int secondHash = 0;
        // Null components hash as 0. Example: a first hash of 2 and a second hash of 3 give 2*31 +
        // 3 = 65.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        B second = this.second;
        if (second != null) {
            secondHash = second.hashCode();
        }
        return hashCode + secondHash;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
