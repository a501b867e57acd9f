/*
 * Maps each key to a set of values. The set is created on the first add, and the key is dropped
 * once removals empty its set, so no empty sets stay stored.
 */
package foundation.cmo.api.mls.graphql.security.services;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMultiRegitry<K, V> {

    private final Map<K, Set<V>> map = new ConcurrentHashMap<>();

    public void add(final K key, final V value) {
        // ConcurrentHashMap runs compute atomically per key, so concurrent adds to one key never
        // touch the plain HashSet at once.
        map.compute(key, (k, values) -> {
            final Set<V> set = Objects.isNull(values) ? new HashSet<>() : values;
            set.add(value);
            return set;
        });
    }

    public void remove(final K key, final V value) {
        map.computeIfPresent(key, (k, values) -> {
            values.remove(value);
            return values.isEmpty() ? null : values;
        });
    }

}
