/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/** String, number and collection helpers. */
public class Utils {

    protected Utils() {
    }

    public static boolean isBlankString(String value) {
        return value == null || value.isBlank();
    }

    public static boolean notBlankString(String value) {
        return !isBlankString(value);
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notEmptyString(String value) {
        return value != null && !value.isEmpty();
    }

    public static String maskNull(String value) {
        return value != null ? value : "";
    }

    public static <T> List<T> maskNull(List<T> value) {
        return value != null ? value : new ArrayList<>();
    }

    public static <T> Set<T> maskNull(Set<T> value) {
        return value != null ? value : Collections.emptySet();
    }

    public static <K, V> Map<K, V> maskNull(Map<K, V> value) {
        return value != null ? value : Collections.emptyMap();
    }

    public static BigDecimal maskNull(BigDecimal value) {
        return value != null ? value : BigDecimal.ZERO;
    }

    public static String maskBlank(String value, String def) {
        return isBlankString(value) ? def : value;
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static BigDecimal parseBigDecimal(String value, BigDecimal def) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "1, 2,3" gives {1, 2, 3}; items that are not numbers are skipped. */
    public static Set<Integer> toIntegerSet(String value) {
        Set<Integer> result = new LinkedHashSet<>();
        if (value != null) {
            for (String item : value.split("[,;\\s]+")) {
                if (!item.isEmpty()) {
                    try {
                        result.add(Integer.valueOf(item));
                    } catch (NumberFormatException e) {
                        // skipped
                    }
                }
            }
        }
        return result;
    }

    /** "a,b" gives [a, b]. */
    public static List<String> toList(String value) {
        List<String> result = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.isBlank()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }

    /** Numbers as bits of a mask, the number offset being bit 0: {"1", "3"} with offset 1 gives 0b101. */
    public static long packValues(Collection<String> values, int offset) {
        long result = 0;
        for (String value : values != null ? values : List.<String>of()) {
            int bit = parseInt(value, -1) - offset;
            if (bit >= 0 && bit < 64) {
                result |= 1L << bit;
            }
        }
        return result;
    }

    /** The items joined with a comma. */
    public static String toString(Iterable<?> values) {
        StringJoiner result = new StringJoiner(",");
        if (values != null) {
            for (Object value : values) {
                result.add(String.valueOf(value));
            }
        }
        return result.toString();
    }

    /** Seconds as H:MM:SS, e.g. 3725 gives 1:02:05. */
    public static String formatSessionTime(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A sum with two decimals, e.g. 1234.5 gives 1234.50. */
    public static byte[] readByBlock(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Whether the text looks like one e-mail address: name@domain.zone. */
    public static boolean checkEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** A sum with two decimals, e.g. 1500 gives "1500.00". */
    public static String formatCost(BigDecimal cost) {
        return cost != null ? cost.setScale(2, RoundingMode.HALF_UP).toPlainString() : "0.00";
    }
}
