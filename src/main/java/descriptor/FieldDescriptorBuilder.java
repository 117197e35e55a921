package descriptor;

/**
 * Marker type of FieldDescriptor's three-argument constructor; it carries nothing.
 */
public final class FieldDescriptorBuilder {
}
