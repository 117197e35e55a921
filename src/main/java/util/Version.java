/*
 * A fixed version value whose ordering, equality and hash all use the build number, while toString
 * prints the three separate parts.
 */
package util;

public final class Version implements Comparable<Version> {
    /**
     * Shared instance; any other instance built by the one constructor is equal to it.
     */
    public static final Version CURRENT = new Version();
    public final int build;
    public final int major = 1;
    public final int minor = 6;
    public final int patch = 21;

    /**
     * The one constructor gives every instance the same build, so this returns 0 for any pair of
     * instances.
     */
    public final int compareTo(Version version) {
        return this.build - version.build;
    }

    public Version() {
        // major, minor and patch packed into one number
        this.build = 67093;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Version version = null;
        if (obj instanceof Version) {
            version = (Version) obj;
        }
        if (version == null || this.build != version.build) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.build;
    }

    /**
     * With the fields above this yields "1.6.21".
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.major);
        builder.append('.');
        builder.append(this.minor);
        builder.append('.');
        builder.append(this.patch);
        return builder.toString();
    }
}
