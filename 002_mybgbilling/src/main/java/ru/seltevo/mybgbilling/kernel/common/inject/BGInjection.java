/*
 * Interceptor binding for types: an interceptor bound to it applies to annotated classes, and
 * through @Inherited to their subclasses.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.interceptor.InterceptorBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@InterceptorBinding
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface BGInjection {
}
