/*
 * Helpers for raw, untyped maps: one shared empty map, and a copy of a one-entry map into an
 * immutable singleton map.
 */
package maps;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class MapsBase {

    /**
     * The shared immutable map with no entries.
     */
    public static final class EmptyMap extends AbstractMap implements Serializable {
        /**
         * The private constructor makes this field the only instance.
         */
        public static final EmptyMap INSTANCE = new EmptyMap();

        private EmptyMap() {
        }

        @Override
        public Set<Map.Entry> entrySet() {
            // AbstractMap builds all of its reads on entrySet, so an empty set makes size, get and
            // containsKey report nothing, while put throws UnsupportedOperationException.
            return Collections.emptySet();
        }
    }

    /**
     * Copies the only entry of map into an immutable singleton map.
     */
    public static Map singletonMap(Map map) {
        // Takes the first entry the iterator returns, so an empty map throws
        // NoSuchElementException and any entries after the first are dropped.
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}
