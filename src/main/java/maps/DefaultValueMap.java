package maps;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * A read-only view of map whose get of an absent key gives the provider's value for that key.
 */
public final class DefaultValueMap extends AbstractMap<Object, Object> {
    private final Map<Object, Object> map;
    private final Function1<Object, Object> provider;

    public DefaultValueMap(Map<?, ?> map, Function1<Object, Object> provider) {
        this.map = Collections.unmodifiableMap(map);
        this.provider = provider;
    }

    @Override
    public Object get(Object key) {
        return map.containsKey(key) ? map.get(key) : provider.invoke(key);
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return map.entrySet();
    }
}
