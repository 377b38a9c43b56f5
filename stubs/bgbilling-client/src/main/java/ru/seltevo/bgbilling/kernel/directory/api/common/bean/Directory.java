/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.common.model.Id;

/** A reference list read from the billing server, kept for five minutes. */
public class Directory<K extends Id> {

    private final Expirable<Map<Integer, K>> items;

    public Directory(ThrowingSupplier<List<K>> loader) {
        items = Expirable.of(() -> {
            Map<Integer, K> result = new LinkedHashMap<>();
            for (K item : loader.getThrows()) {
                result.put(item.getId(), item);
            }
            return result;
        }, 5, TimeUnit.MINUTES);
    }

    public K get(int id) throws BGException {
        return items().get(id);
    }

    public List<K> list() throws BGException {
        return List.copyOf(items().values());
    }

    private Map<Integer, K> items() throws BGException {
        try {
            return items.get();
        } catch (BGRuntimeException e) {
            throw e.getCause() instanceof BGException ? (BGException) e.getCause() : new BGException(e);
        }
    }
}
