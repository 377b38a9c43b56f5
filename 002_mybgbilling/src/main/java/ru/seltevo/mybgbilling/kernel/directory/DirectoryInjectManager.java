/*
 * Decides, field by field, which fields of a bean receive a directory object, and builds a plan
 * that sets them later. A field qualifies only if it is currently null, carries @BGInject and has
 * a Directory type. The plan fetches the directory from the session bean, using the annotation's
 * type and a module id.
 */
package ru.seltevo.mybgbilling.kernel.directory;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.interceptor.InvocationContext;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;
import ru.seltevo.mybgbilling.kernel.common.MySessionBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.InjectManager;
import ru.seltevo.mybgbilling.kernel.common.inject.InjectPlanField;
import ru.seltevo.mybgbilling.kernel.navigation.NavigationBean;

@ApplicationScoped
public class DirectoryInjectManager extends InjectManager implements Serializable {

    private static final Logger logger = LogManager.getLogger();

    @Override
    protected InjectPlanField buildInjection(final Object o, final Field f) {
        try {
            // Access is opened so the current value can be read. Every rejected field gets its
            // former setting back, while an accepted field stays accessible so the plan can write
            // it later.
            final boolean accessible = f.isAccessible();

            if (!accessible)
                f.setAccessible(true);

            // A field that already holds a value is left unchanged.
            if (f.get(o) != null) {
                if (!accessible)
                    f.setAccessible(accessible);

                return null;
            }

            final BGInject bgInject = f.getAnnotation(BGInject.class);

            if (bgInject == null) {
                if (!accessible)
                    f.setAccessible(accessible);

                return null;
            }

            if (!Directory.class.isAssignableFrom(f.getType())) {
                if (!accessible)
                    f.setAccessible(accessible);

                return null;
            }

            // If type() is not an Id subclass, asSubclass throws; the outer catch logs the error
            // and the field is skipped.
            final Class<? extends Id> type = bgInject.type().asSubclass(Id.class);

            logger.info(f.getName());

            return new InjectPlanField(f) {

                @Override
                public void process(final MySessionBean wsClientBean, final NavigationBean navigationBean, final InvocationContext ctx, final Object o) throws IllegalArgumentException, IllegalAccessException {

                    int moduleId;

                    // When module is set, the navigation's module id is used, and a null id
                    // becomes 0; otherwise the id is 0.
                    if (bgInject.module()) {
                        final Integer moduleIdO = navigationBean.getModuleId();
                        moduleId = moduleIdO != null ? moduleIdO : 0;
                    }
                    else {
                        moduleId = 0;
                    }

                    try {
                        final Object directory = wsClientBean.getDirectory(type, moduleId, true);
                        field.set(o, directory);
                    } catch (BGException e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                @Override
                public void cleanup(MySessionBean wsClientBean, NavigationBean navigationBean, InvocationContext ctx, Object o) throws IllegalArgumentException, IllegalAccessException {
                }
            };
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
