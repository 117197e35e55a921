/*
 * Static helpers that fill a map from Pair objects and copy a map into a result chosen by its
 * size.
 */
package app.util;

import maps.MapsBase;

import util.Pair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class MapUtilsKt extends MapsBase {

    /**
     * Pairs are put in iteration order, so with a duplicate key the later pair wins: (a,1) then
     * (a,2) leaves a mapped to 2. The given destination is returned.
     */
    public static final Map putPairs(Iterable pairs, Map destination) {
        Iterator i = pairs.iterator();
        while (i.hasNext()) {
            Pair it = (Pair) i.next();
            Object first = it.first;
            Object second = it.second;
            destination.put(first, second);
        }
        return destination;
    }

    /**
     * A null map fails the Intrinsics check. Size 0 returns the shared EmptyMap.INSTANCE, size 1
     * goes to MapsBase.singletonMap, and larger maps are copied into a LinkedHashMap that keeps
     * their iteration order.
     */
    public static final Map toMap(Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        int size = map.size();
        if (size == 0) {
            return EmptyMap.INSTANCE;
        }
        if (size != 1) {
            return new LinkedHashMap(map);
        }
        return MapsBase.singletonMap(map);
    }

}
