/* Billing server stand-in: sums of the "payments", "charges" and "accounts" lists. */
package billingstub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Money records of a contract: each has contractId, date (yyyy-MM-dd) and sum. */
final class Money {

    private Money() {
    }

    /** The records of the list for the contract within [from, to]; a null bound is open. */
    static List<Map<String, Object>> of(String list, int contractId, LocalDate from, LocalDate to) {
        return State.get().find(list, within(contractId, from, to));
    }

    static List<Map<String, Object>> of(String list, int contractId, Date from, Date to) {
        return of(list, contractId, from != null ? State.toLocalDate(from) : null, to != null ? State.toLocalDate(to) : null);
    }

    static Predicate<Map<String, Object>> within(int contractId, LocalDate from, LocalDate to) {
        return r -> State.integer(r, "contractId") == contractId
                && (from == null || !State.localDate(r, "date").isBefore(from))
                && (to == null || !State.localDate(r, "date").isAfter(to));
    }

    static BigDecimal sum(String list, int contractId, LocalDate from, LocalDate to) {
        return of(list, contractId, from, to).stream().map(r -> State.decimal(r, "sum")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** Payments less charges and accounts up to the day before the given one. */
    static BigDecimal balanceBefore(int contractId, LocalDate day) {
        LocalDate to = day.minusDays(1);
        return sum("payments", contractId, null, to).subtract(sum("charges", contractId, null, to)).subtract(sum("accounts", contractId, null, to));
    }

    static void add(String list, int contractId, LocalDate date, BigDecimal sum, int typeId, String comment) {
        Map<String, Object> record = new java.util.HashMap<>();
        record.put("id", State.get().nextId(list));
        record.put("contractId", contractId);
        record.put("date", date.toString());
        record.put("sum", sum);
        record.put("typeId", typeId);
        record.put("comment", comment);
        State.get().add(list, record);
    }
}
