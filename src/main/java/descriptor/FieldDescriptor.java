/*
 * Pairs a name with a map of properties keyed by Class, and treats two descriptors as equal only
 * when both the name and the map match.
 */
package descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public final String toString() {
        StringBuilder builder = new StringBuilder("FieldDescriptor{name=");
        builder.append(this.name);
        builder.append(", properties=");
        // Only the map's values are printed, not their Class keys.
        builder.append(this.properties.values());
        builder.append('}');
        return builder.toString();
    }

    public FieldDescriptor(String name, Map map, FieldDescriptorBuilder fieldDescriptorBuilder) {
        this.name = name;
        this.properties = map;
    }

    public FieldDescriptor(String name, Map<Class<?>, Object> map) {
        this.name = name;
        this.properties = map;
    }

    /**
     * Builds a descriptor with an empty map, so it equals any other descriptor with the same name
     * and no properties.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        // Both name and properties must be non-null, since each is dereferenced here and in
        // hashCode.
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    public final int hashCode() {
        // Example: a name hash of 2 and a properties hash of 5 give 5 + 62 = 67.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }
}
