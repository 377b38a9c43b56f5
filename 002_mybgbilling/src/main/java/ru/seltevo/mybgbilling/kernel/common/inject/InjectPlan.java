/*
 * Holds the ordered injection steps for one class and runs them in list order, both to inject and
 * to clean up.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.interceptor.InvocationContext;

import java.util.List;

import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

public class InjectPlan {

    private final List<InjectPlanField> fieldInjectionList;
	
	/**
	 * Leaves the list null, as the NULL sentinel in InjectManager needs; process or cleanup on
	 * such a plan would throw NullPointerException.
	 */
	InjectPlan(){
		fieldInjectionList = null;
	}

	public InjectPlan(final List<InjectPlanField> fieldInjectionList){
		this.fieldInjectionList = fieldInjectionList;
	}

    /**
     * An exception from one field stops the loop, so later fields are not processed; InjectManager
     * catches and logs it.
     */
    public void process(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) throws IllegalArgumentException, IllegalAccessException {
        final int size = fieldInjectionList.size();
        for (int i = 0; i < size; i++){
            final InjectPlanField field = fieldInjectionList.get(i);	        	
        	field.process(wsClientBean, navigationBean, ctx, o);
        }
    }

    /**
     * Visits the same fields in the same order as process.
     */
    public void cleanup(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) throws IllegalArgumentException, IllegalAccessException {
        final int size = fieldInjectionList.size();
        for (int i = 0; i < size; i++){
            final InjectPlanField field = fieldInjectionList.get(i);	        	
        	field.cleanup(wsClientBean, navigationBean, ctx, o);
        }
    }
}
