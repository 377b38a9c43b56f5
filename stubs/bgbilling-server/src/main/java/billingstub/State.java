/* Billing server stand-in: the in-memory state, seeded from data.groovy. */
package billingstub;

import groovy.lang.GroovyShell;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stand-in's data: lists of records (maps) by name, read from data.groovy at start and changed by the
 * calls. Every answer is computed from it.
 */
public final class State {

    private static final State INSTANCE = new State();

    private final Map<String, Object> data;

    @SuppressWarnings("unchecked")
    private State() {
        try (InputStreamReader reader = new InputStreamReader(State.class.getResourceAsStream("/data.groovy"), StandardCharsets.UTF_8)) {
            data = (Map<String, Object>) new GroovyShell(State.class.getClassLoader()).evaluate(reader);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read data.groovy", e);
        }
    }

    public static State get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /** A copy of the records of the list that match, safe to read while others write. */
    public synchronized List<Map<String, Object>> find(String name, Predicate<Map<String, Object>> filter) {
        return list(name).stream().filter(filter).collect(Collectors.toList());
    }

    public Map<String, Object> first(String name, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = find(name, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    public Map<String, Object> byId(String name, int id) {
        return first(name, r -> id == integer(r, "id"));
    }

    public synchronized void add(String name, Map<String, Object> record) {
        list(name).add(record);
    }

    /** Removes the records of the list that match. */
    public synchronized void remove(String name, Predicate<Map<String, Object>> filter) {
        list(name).removeIf(filter);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T setting(String name) {
        return (T) data.get(name);
    }

    /** The next free id of a list. */
    public synchronized int nextId(String name) {
        return list(name).stream().mapToInt(r -> integer(r, "id")).max().orElse(0) + 1;
    }

    public static int integer(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static String string(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value != null ? value.toString() : null;
    }

    public static BigDecimal decimal(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value != null ? new BigDecimal(value.toString()) : BigDecimal.ZERO;
    }

    public static boolean flag(Map<String, Object> record, String key) {
        return Boolean.TRUE.equals(record.get(key));
    }

    /** A date written as yyyy-MM-dd. */
    public static LocalDate localDate(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value != null ? LocalDate.parse(value.toString()) : null;
    }

    public static Date date(Map<String, Object> record, String key) {
        LocalDate value = localDate(record, key);
        return value != null ? toDate(value) : null;
    }

    public static Date toDate(LocalDate value) {
        return Date.from(value.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date value) {
        return value.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @SuppressWarnings("unchecked")
    public static List<Integer> integers(Map<String, Object> record, String key) {
        Object value = record.get(key);
        return value instanceof List ? new ArrayList<>((List<Integer>) value) : new ArrayList<>();
    }
}
