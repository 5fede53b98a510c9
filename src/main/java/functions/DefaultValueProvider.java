package functions;

public interface DefaultValueProvider {
    /** The value for a key that the map does not hold. */
    Object getDefault(Object key);
}
