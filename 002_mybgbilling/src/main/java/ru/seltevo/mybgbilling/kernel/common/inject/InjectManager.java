/*
 * Applies field injections to an object and undoes them, using a plan of field steps that is
 * cached per runtime class. The session bean, navigation bean and interception context given to
 * process or cleanup are passed on to every field step. Subclasses choose the fields one at a time
 * through buildInjection. An exception thrown while a plan runs is logged, not rethrown.
 */
package ru.seltevo.mybgbilling.kernel.common.inject;

import jakarta.interceptor.InvocationContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

public abstract class InjectManager {
    private final static Logger logger = LogManager.getLogger();

    /**
     * Keyed by the object's exact class. A class with no injectable fields maps to NULL, so its
     * fields are not scanned again.
     */
    private final ConcurrentMap<Class<?>, InjectPlan> map = new ConcurrentHashMap<>();

    public void process(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) {
        final InjectPlan plan = map.get(o.getClass());
        if (plan != null) {
            if (plan != NULL) {
                try {
                    plan.process(wsClientBean, navigationBean, ctx, o);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            return;
        }

        // On a cache miss the new plan is used for this call even if another thread stored a plan
        // first. putIfAbsent keeps the first stored plan for later calls.
        final InjectPlan newPlan = buildPlan(o.getClass(), o);
        map.putIfAbsent(o.getClass(), newPlan);

        if (newPlan != NULL) {
            try {
                newPlan.process(wsClientBean, navigationBean, ctx, o);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public void cleanup(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) {
        // Cleanup never builds a plan: a class that process has not seen has no entry, and nothing
        // is undone.
        final InjectPlan plan = map.get(o.getClass());

        if (plan != null) {
            if (plan != NULL) {
                try {
                    plan.cleanup(wsClientBean, navigationBean, ctx, o);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Sentinel for classes without injectable fields. Its list is null, so running it would fail,
     * which is why both methods check identity against it first.
     */
    private static final InjectPlan NULL = new InjectPlan();

    /**
     * Walks from the given class up through its superclasses and stops before Object, so subclass
     * fields come first. For B extends A, B's fields are listed, then A's.
     */
    protected InjectPlan buildPlan(Class<?> clazz, final Object o) {
        List<InjectPlanField> fieldInjectionList = new ArrayList<>();
        while (clazz != null && !clazz.equals(Object.class)) {
            for (final Field f : clazz.getDeclaredFields()) {
                final InjectPlanField rule = buildInjection(o, f);
                if (rule != null) {
                    fieldInjectionList.add(rule);
                }
            }
            clazz = clazz.getSuperclass();
        }

        if(fieldInjectionList.size()>0){
            return new InjectPlan(fieldInjectionList);
        }else{
            return NULL;
        }
    }

    /**
     * Returns the step for one field, or null when the field takes no part.
     */
    protected abstract InjectPlanField buildInjection(final Object o, final Field f);
}
