package ru.seltevo.mybgbilling.kernel.common.scope;

import jakarta.enterprise.context.NormalScope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Normal-scope annotation served by SessionModuleScopeContext: one instance per module id within
 * each HTTP session, usable on types, methods and fields.
 */
@NormalScope
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SessionModuleScoped {
}
