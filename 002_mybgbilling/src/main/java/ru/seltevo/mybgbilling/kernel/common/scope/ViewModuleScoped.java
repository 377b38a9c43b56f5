package ru.seltevo.mybgbilling.kernel.common.scope;

import jakarta.enterprise.context.NormalScope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Normal-scope annotation served by ViewModuleScopeContext: one instance per module id within each
 * Faces view, usable on types, methods and fields.
 */
@NormalScope
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewModuleScoped {
}
