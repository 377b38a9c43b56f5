/*
 * Marks a field for injection and carries two settings, a type defaulting to Object.class and a
 * module flag defaulting to true.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface BGInject {
    Class<?> type() default Object.class;

    boolean module() default true;
}
