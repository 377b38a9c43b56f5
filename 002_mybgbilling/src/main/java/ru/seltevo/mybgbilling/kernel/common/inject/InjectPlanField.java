/*
 * Base for one field's injection step. It keeps the reflected field and a supplier flag, both
 * fixed at construction, while subclasses define how the field is filled on process and undone on
 * cleanup.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.interceptor.InvocationContext;

import java.lang.reflect.Field;

import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

public abstract class InjectPlanField {
	protected final Field field;
	protected final boolean supplier;
	
	/**
	 * Sets supplier to false.
	 */
	public InjectPlanField( final Field field ){
		this(field, false);
	}	
	
	public InjectPlanField( final Field field, boolean supplier ){
		this.field = field;
		this.supplier = supplier;
	}

	abstract public void process(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) throws IllegalArgumentException, IllegalAccessException;
	abstract public void cleanup(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) throws IllegalArgumentException, IllegalAccessException;
}
