/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Something with an integer id. */
public interface Id {

    int getId();

    /** The items by id, in the order of the collection. */
    static <T extends Id> Map<Integer, T> newMap(Collection<T> items) {
        Map<Integer, T> result = new LinkedHashMap<>();
        for (T item : items) {
            result.put(item.getId(), item);
        }
        return result;
    }

    static Set<Integer> newIdSet(Collection<? extends Id> items) {
        return items.stream().map(Id::getId).collect(Collectors.toSet());
    }
}
