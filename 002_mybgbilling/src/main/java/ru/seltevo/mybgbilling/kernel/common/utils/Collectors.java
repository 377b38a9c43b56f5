/*
 * Lets view expressions collect collections with EL lambdas by wrapping the java.util.stream
 * collectors. Every method treats a null collection as empty, and each EL lambda is invoked per
 * element.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.el.LambdaExpression;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.IntSummaryStatistics;
import java.util.LinkedList;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;

@Named @ApplicationScoped
public class Collectors {

    /**
     * Duplicate keys make the standard toMap throw IllegalStateException; use the overload with a
     * merge function when keys can repeat.
     */
    public <E> Map<?, ?> toMap(Collection<E> c, LambdaExpression keyMapper, LambdaExpression valueMapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.toMap(k -> keyMapper.invoke(k), v -> valueMapper.invoke(v)));
    }

    public <E> Map<?, ?> toMap(Collection<E> c, LambdaExpression keyMapper, LambdaExpression valueMapper, LambdaExpression mergeFunction) {
        // The merge lambda receives the earlier and the later clashing value, and its result is
        // kept under that key.
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.toMap(k -> keyMapper.invoke(k), v -> valueMapper.invoke(v), (a, b) -> mergeFunction.invoke(a, b)));
    }

    /**
     * Elements are gathered into lists under whatever key the classifier returns; a null key
     * throws NullPointerException.
     */
    public <E> Map<?, List<E>> groupingBy(Collection<E> c, LambdaExpression classifier) {
        return (c != null ? c : Collections.<E>emptyList()).stream().collect(java.util.stream.Collectors.groupingBy(k -> classifier.invoke(k)));
    }

    /**
     * The mapper must return a Double, not another Number such as a Long, or the cast throws
     * ClassCastException; a null result fails on unboxing.
     */
    public <E> DoubleSummaryStatistics summarizingDouble(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summarizingDouble(k -> (Double) mapper.invoke(k)));
    }

    /**
     * Same cast rule as above; null or empty input sums to 0.0.
     */
    public <E> Double summingDouble(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summingDouble(k -> (Double) mapper.invoke(k)));
    }

    /**
     * Same cast rule, with Long: the lambda result must be a Long.
     */
    public <E> LongSummaryStatistics summarizingLong(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summarizingLong(k -> (Long) mapper.invoke(k)));
    }

    public <E> Long summingLong(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summingLong(k -> (Long) mapper.invoke(k)));
    }

    /**
     * Same cast rule, with Integer.
     */
    public <E> IntSummaryStatistics summarizingInt(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summarizingInt(k -> (Integer) mapper.invoke(k)));
    }

    public <E> Integer summingInt(Collection<E> c, LambdaExpression mapper) {
        return (c != null ? c : Collections.emptyList()).stream().collect(java.util.stream.Collectors.summingInt(k -> (Integer) mapper.invoke(k)));
    }

    /**
     * Always returns a new ArrayList holding the elements, so callers may modify it without
     * touching the source collection.
     */
    public <E> List<E> toList(Collection<E> c) {
        if (c != null) {
            return new ArrayList<E>(c);
        } else {
            return new ArrayList<E>();
        }
    }

    public <E> ArrayList<E> toArrayList(Collection<E> c) {
        if (c != null) {
            return new ArrayList<E>(c);
        } else {
            return new ArrayList<E>();
        }
    }

    /**
     * Same copying rule, as a LinkedList.
     */
    public <E> LinkedList<E> toLinkedList(Collection<E> c) {
        if (c != null) {
            return new LinkedList<E>(c);
        } else {
            return new LinkedList<E>();
        }
    }
}
