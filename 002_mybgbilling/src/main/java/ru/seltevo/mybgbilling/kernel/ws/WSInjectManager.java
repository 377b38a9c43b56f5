/*
 * Decides, field by field, whether and how a web-service port is put into a bean field marked with
 * BGInject, overriding the InjectManager hook that builds an InjectPlanField. A field gets a plan
 * only if it is null, annotated, and its type (or the type argument of a Supplier field) carries
 * @WebService; any other field gets null. The plan's process asks MySessionBean for a port for a
 * module id taken from NavigationBean and sets it, either directly or wrapped in a Supplier. The
 * plan's cleanup passes the field's value back to the session bean under the same module id.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.faces.context.FacesContext;
import jakarta.interceptor.InvocationContext;
import jakarta.jws.WebService;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.function.Expirable;
import ru.seltevo.common.function.ThrowingSupplier;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.InjectManager;
import ru.seltevo.mybgbilling.kernel.common.inject.InjectPlanField;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

@ApplicationScoped
public class WSInjectManager extends InjectManager implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    public WSInjectManager() {
        logger.info("WSInjectManager.<init> ");
    }

    @Override
    protected InjectPlanField buildInjection(Object object, final Field field) {
        try {
            // The original accessibility is remembered so each early return can restore it. A
            // returned plan leaves the field accessible, because process and cleanup later read
            // and write it by reflection.
            boolean accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            // A field that already holds a value gets no plan, so a value already set is not
            // overwritten.
            if (field.get(object) != null) {
                if (!accessible) {
                    field.setAccessible(accessible);
                }
                return null;
            }
            BGInject bgInject = field.getAnnotation(BGInject.class);
            if (bgInject == null) {
                if (!accessible) {
                    field.setAccessible(accessible);
                }
                return null;
            }
            boolean supplier = false;
            Class<?> clazz = field.getType();
            // For a Supplier<X> field the service interface is X. A raw Supplier keeps clazz as
            // Supplier, which has no @WebService, so it gets no plan. A wildcard argument fails
            // the cast and ends in the catch below.
            if (Supplier.class.isAssignableFrom(clazz)) {
                Type type = field.getGenericType();
                if (type instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) type;
                    clazz = (Class<?>) pType.getActualTypeArguments()[0];
                    supplier = true;
                }
            }
            if (clazz.getAnnotation(WebService.class) == null) {
                if (!accessible) {
                    field.setAccessible(accessible);
                }
                return null;
            }
            logger.info(field.getName());
            final boolean isSupplier = supplier;
            // The web-service interface: the field's type, or the type argument of a supplier field.
            final Class<?> serviceClass = clazz;
            return new InjectPlanField(field, supplier) {

                // Set by each process call and reused by cleanup, so the port is returned under
                // the module id it was fetched with.
                private int moduleId = 0;

                @Override
                public void process(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object object) throws IllegalArgumentException, IllegalAccessException {
                    // When the annotation asks for the module, the module id is the current one
                    // from navigation, or 0 if there is none. Otherwise it is always 0.
                    if (bgInject.module()) {
                        Integer moduleId = navigationBean.getModuleId();
                        this.moduleId = moduleId != null ? moduleId : 0;
                    } else {
                        this.moduleId = 0;
                    }
                    if (!isSupplier) {
                        // In this branch field.getType() is the same class as serviceClass.
                        Object port = wsClientBean.getPort(field.getType(), moduleId);
                        field.set(object, port);
                    } else {
                        ThrowingSupplier<Object> delegate;
                        Supplier<Object> expirableSupplier;
                        // The plan first tries to fetch the port at once; on success the supplier
                        // always returns that port. If the fetch throws a RuntimeException,
                        // fetching is deferred to the supplier instead.
                        try {
                            Object port = wsClientBean.getPort(serviceClass, moduleId);
                            expirableSupplier = () -> port;
                        } catch (RuntimeException ex) {
                            delegate = () -> {
                                return wsClientBean.getPort(serviceClass, moduleId);
                            };
                            // The deferred fetch retries on each call until it gets a non-null
                            // port and then caches it. It is synchronized, so concurrent callers
                            // share one result.
                            ThrowingSupplier<Object> nonNullSupplier = new ThrowingSupplier<Object>() {
                                private Object result;

                                @Override
                                public synchronized Object getThrows() throws BGException {
                                    if (result != null) {
                                        return result;
                                    }
                                    return result = delegate.get();
                                }
                            };
                            expirableSupplier = Expirable.<Object>of(() -> {
                                return null;
                            }, nonNullSupplier, 31, TimeUnit.SECONDS);
                        }
                        field.set(object, expirableSupplier);

                    }
                }

                @Override
                public void cleanup(MySessionBean wsClientBean, NavigationBean navigationBean, InvocationContext ctx, Object object) throws IllegalArgumentException, IllegalAccessException {
                    // With no faces context (as when the bean is disposed outside a request)
                    // nothing is handed back.
                    if (FacesContext.getCurrentInstance() == null) { // dispose
                        return;
                    }
                    // Passes whatever the field holds, with the field's declared type and the
                    // module id saved by process.
                    Object port = field.get(object);
                    if (port != null) {
                        wsClientBean.returnPort(field.getType(), moduleId, port);
                    }
                }
            };
        } catch (Exception ex) {
            // Any reflection or lookup failure is logged, and the field gets no plan.
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }
}
